/*
 * Lists the works whose contacts can be imported, relying on the shared list base class for
 * layout, refresh and loading from the URL it returns. Each row shows the work's cover, its name
 * and how many contacts are not yet imported. Tapping a row opens the per-work import screen with
 * the work id and the type "works". When that screen comes back with RESULT_OK for request 35,
 * this list closes as well.
 */
package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.WorksCantactModel
import cn.lansabex.hyt_android.util.ImageLoader
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImportContactByWorksActivity : BaseListActivity<WorksCantactModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_import_contact_by_works
    }

    override fun getRecyclerViewId(): Int {
        return R.id.worksRecycler
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.worksRefresh
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_contact_by_works
    }

    override fun getApiUrl(): String {
        return ApiUrls.importContactsGetWorks
    }

    override fun convertItem(holder: BaseViewHolder, item: WorksCantactModel) {
        // The image load is skipped when cover is null or empty.
        if (!TextUtils.isEmpty(item.cover)) {
            ImageLoader.loadImage(context, item.cover, holder.getView<ImageView>(R.id.ivWorkPreview))
        }
        holder.setText(R.id.tVworkTitle, item.works_name)
        holder.setText(R.id.tvWorkContactNumber, "未导入：" + item.count)
        // Request code 35 is also checked in onActivityResult, so the two must change together.
        holder.itemView.setOnClickListener {
            var intent = Intent(context, ImportWorkContactActivity::class.java)
            intent.putExtra("workId", item.works_id)
            intent.putExtra("type", "works")
            startActivityForResult(intent, 35)
        }
    }

    override fun initViews() {
        setTitleText("作品联系人")
        initListView()
        // The empty view is attached through adapter?., so it is set only if initListView has
        // created the adapter.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null, false)
        adapter?.setEmptyView(emptyView)
        var ivEmpty = emptyView.findViewById<ImageView>(R.id.ivEmpty)
        var tvTopHint = emptyView.findViewById<TextView>(R.id.tvTopHint)
        var tvBottomHint = emptyView.findViewById<TextView>(R.id.tvBottomHint)
        ivEmpty.setImageResource(R.mipmap.ic_empty_recyclebin)
        tvTopHint.text = "空空如也~"
        tvBottomHint.text = "暂无数据"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close once the contacts of a work have been imported
        if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
