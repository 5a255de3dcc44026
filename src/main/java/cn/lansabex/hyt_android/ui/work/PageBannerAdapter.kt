/*
 * Binds the editor's page banner and keeps its entries as a leading entry, content pages and then
 * an add tile, with at most six entries in all. Inserts and removals go through addData and
 * removeAt, which check activity.pages to drop and re-append the type-2 tile around each change.
 */
package cn.lansabex.hyt_android.ui.work

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.model.WorkPageModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PageBannerAdapter(
    private val activity: CreateWorkActivity,
    layoutId: Int,
    data: MutableList<WorkPageModel>?,
) : BaseQuickAdapter<WorkPageModel, BaseViewHolder>(layoutId, data) {

    override fun addData(
        position: Int,
        data: WorkPageModel,
    ) {
        // The tile is removed before the cap check. Example: the five starting entries lose the
        // tile (4), gain the page (5) and get the tile back (6). The next add fills the sixth slot
        // without a tile, and any later add is refused with a toast.
        if (activity.pages.last().type == 2) {
            activity.pages.removeLast()
            notifyDataSetChanged()
        }
        if (itemCount == 6) {
            ToastUtils.showToast(activity, "最大了 不能添加了")
            return
        }
        super.addData(position, data)
        if (itemCount < 6) addData(WorkPageModel("", 2))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun convert(holder: BaseViewHolder, item: WorkPageModel) {
        // Types 0 and 2 show the empty layout. Only type 2 gets the add label and a click that
        // inserts a page just before itself, at itemCount - 1.
        if (item.type == 0) {
            holder.itemView.findViewById<LinearLayout>(R.id.showEmpty).visibility = View.VISIBLE
        } else if (item.type == 2) {
            holder.itemView.findViewById<LinearLayout>(R.id.showEmpty).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.showEmpty).findViewById<TextView>(R.id.tvEmptyAdd).text = "添加页面"
            holder.itemView.findViewById<LinearLayout>(R.id.showEmpty).setOnClickListener {
                addData(itemCount - 1, WorkPageModel("", 1))
            }
        } else {
            // Content pages load their URL in the item's own web view, with JavaScript on and a
            // plain WebViewClient that keeps navigation inside it.
            holder.itemView.findViewById<LinearLayout>(R.id.showEmpty).visibility = View.GONE
            val webView = holder.getView<WebView>(R.id.webView)
            webView.setBackgroundResource(0)
            webView.setWebViewClient(WebViewClient())
            val settings = webView.getSettings()
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.setJavaScriptEnabled(true)
            webView.loadUrl(item.url)
            // Count excludes the leading entry and the trailing add tile when there is one. Example:
            // position 2 with 5 items shows "2/3"; a full list of 6 has no tile and counts 5.
            holder.setText(R.id.tvCount, "${holder.getAdapterPosition()}/${itemCount - if (data.last().type == 2) 2 else 1}")
        }
    }

    override fun removeAt(position: Int) {
        super.removeAt(position)
        // Restores the add tile if the removal left a content page last. Example: a full list of
        // six without a tile drops to five, then gets the tile back as the sixth entry.
        if (activity.pages.last().type != 2) {
            addData(WorkPageModel("", 2))
        }
    }
}
