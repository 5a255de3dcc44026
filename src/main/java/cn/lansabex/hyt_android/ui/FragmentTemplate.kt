/*
 * Lists templates in the layout's recycler and refresh views and opens a preview for the tapped
 * one. BaseListFragment drives the flow. It calls the getters here for the layout, item layout,
 * recycler, empty view, refresh layout and request URL, then calls initData once the view exists
 * and convert once per row bound.
 */
package cn.lansabex.hyt_android.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.BaseListFragment
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 模板tab：模板作品列表，点击预览，预览里"立即使用"用模板创建作品。
 */
class FragmentTemplate : BaseListFragment<ContentBean>() {
    companion object {
        @JvmStatic
        fun newInstance(keyWord: String, from: String): FragmentTemplate {
            // The keyword and the "from" label go into the arguments bundle, so the values survive
            // when the system re-creates the fragment.
            val fragment = FragmentTemplate()
            val args = Bundle()
            args.putString("keyWord", keyWord)
            args.putString("from", from)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_template
    }

    override val requestUrl: String
        get() = ApiUrls.templateList

    override fun getItemLayoutRes(): Int {
        return R.layout.item_template
    }

    override fun getRecyclerViewId(): Int {
        return R.id.templateRecycler
    }

    override fun getEmptyViewId(): Int {
        return R.id.templateRetry
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.refreshTemplate
    }

    override fun initData() {
        // The list comes under "result", as the works list does.
        setNodeName("result")
        // requireView throws if the view does not exist yet, so initData has to run after the view
        // is created. The status bar view takes the bar's real height, which pushes the content
        // below it.
        requireView().findViewById<View>(R.id.templateStatusBar).layoutParams.height =
            ScreenUtils.getStatusBarHeight(context)
        initViews()
    }

    override fun convert(holder: BaseViewHolder, item: ContentBean) {
        // Placeholder and error use the same default picture, so a missing or failed cover still
        // leaves a picture in the row.
        Glide.with(holder.itemView).load(item.cover)
            .placeholder(R.mipmap.ic_default_pic)
            .error(R.mipmap.ic_default_pic)
            .into(holder.getView<ImageView>(R.id.ivTemplateCover))
        holder.setText(R.id.tvTemplateTitle, item.title)
        // A new listener is set on every bind, so a recycled row always previews the item it
        // currently shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ThrottleGuard judges from the view whether this tap came too soon after the last
                // one. If it did, the tap is ignored, so a double tap does not open two previews.
                if (ThrottleGuard.isThrottled(v)) return
                // activity is cast to BaseActivity, so this fragment must be hosted by one. The
                // item travels with its id and the button label.
                TemplatePreviewDialog(activity as BaseActivity, item.id, "立即使用", item).show()
            }
        })
    }
}
