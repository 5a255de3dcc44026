/*
 * Shows the list of works that the BaseListActivity base loads from ApiUrls.myWorks and lets the
 * user mark one row. Row taps keep the isChecked flags across dataList single-select and redraw
 * the list. The generate button reads those flags back to find the chosen cover.
 */
package cn.lansabex.hyt_android.ui.work.generateQr

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Lists works from the my-works endpoint and returns the checked work's cover to the caller
 * as "preViewUrl" with RESULT_OK.
 */
class ChooseWorksActivity : BaseListActivity<ContentBean>() {
    override fun initViews() {
        setTitleText("选择作品")
        initListView()
        // An empty header view pads the top of the list, and its height is set to 100 dp converted
        // to pixels.
        val view = View(context)
        adapter?.addHeaderView(view)
        // Layout params exist only once the view has been added to the adapter
        view.layoutParams.height = ScreenUtils.dpToPx(context, 100f)
        findViewById<TextView>(R.id.tvGenerateWorkCode).setOnClickListener {
            var preViewUrl: String? = ""
            // Scans every item and keeps the last checked cover it finds, but row taps leave at
            // most one item checked.
            dataList.forEach {
                if (it.isChecked) {
                    preViewUrl = it.cover
                }
            }
            // A null or empty cover counts as no selection, so a checked work that has no cover
            // also shows the toast.
            if (TextUtils.isEmpty(preViewUrl)) {
                ToastUtils.showToast(this@ChooseWorksActivity, "请选择作品")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("preViewUrl", if (!TextUtils.isEmpty(preViewUrl)) preViewUrl else "")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_works
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_choose_work
    }

    override fun getRecyclerViewId(): Int {
        return R.id.chooseRecycler
    }

    override fun getRefreshLayoutId(): Int {
        return 0
    }

    override fun getApiUrl(): String {
        return ApiUrls.myWorks
    }

    /**
     * Binds one row: the cover, or the default picture when the cover is empty, plus a selected or
     * unselected icon chosen from isChecked.
     */
    override fun convertItem(holder: BaseViewHolder, item: ContentBean) {
        if (TextUtils.isEmpty(item.cover)) {
            holder.getView<RoundedImageView>(R.id.ivChooseWorkPreview).setImageResource(R.mipmap.ic_default_pic)
        } else {
            Glide.with(context).load(item.cover).into(holder.getView<ImageView>(R.id.ivChooseWorkPreview))
        }
        if (item.isChecked) {
            holder.getView<ImageView>(R.id.ivChooseWork).setImageResource(R.mipmap.ic_home_recycel_s)
        } else {
            holder.getView<ImageView>(R.id.ivChooseWork).setImageResource(R.mipmap.ic_home_recycel_uns)
        }

        // Clears every flag and then sets this item's, so exactly one item is checked;
        // notifyDataSetChanged redraws all rows so the previously selected row also loses its
        // icon.
        holder.itemView.setOnClickListener {
            dataList.forEach {
                it.isChecked = false
            }
            item.isChecked = true
            adapter?.notifyDataSetChanged()
        }
    }
}
