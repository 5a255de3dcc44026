/*
 * Lets the user reorder and delete the pages of a work, then hands the result back. The page list
 * arrives as the "pages" extra and is passed as the data of a drag-enabled adapter. Drags and
 * deletions therefore change the list that confirm returns under the same key with RESULT_OK,
 * while close finishes with no result. Each row previews its page URL in a WebView whose client
 * keeps it on that URL, and a full refresh after each drag or delete keeps the row numbers in
 * sequence.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.model.WorkPageModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.DraggableModule

class WorkPageChangeRangeActivity : BaseActivity() {

    var pages = arrayListOf<WorkPageModel>()

    override fun getLayoutId() = R.layout.activity_work_page_change_range

    override fun initViews() {
        setTitleText("页面排序")
        // Unchecked cast: a missing extra, or one of another type, throws here.
        pages = intent.getSerializableExtra("pages") as ArrayList<WorkPageModel>
        val adapter = PageSortAdapter(R.layout.item_work_page_sort, pages)
        // The drag module is available because the adapter implements DraggableModule.
        adapter.draggableModule.isDragEnabled = true
        findViewById<RecyclerView>(R.id.rangeRecycler).adapter = adapter

        adapter.draggableModule.setOnItemDragListener(ItemDragListener(adapter))

        findViewById<ImageView>(R.id.ivCloseChange).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivSureChange).setOnClickListener {
            val intent = Intent()
            intent.putExtra("pages", pages)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private class PageSortAdapter(layoutRes: Int, data: MutableList<WorkPageModel>)
        : BaseQuickAdapter<WorkPageModel, BaseViewHolder>(layoutRes, data), DraggableModule {

        override fun convert(holder: BaseViewHolder, item: WorkPageModel) {
            holder.getView<WebView>(R.id.webViewSort).apply {
                isLongClickable = true
                // Consumes the long press so the WebView's own long-press handling does not run.
                setOnLongClickListener(LongClickConsumer)
                settings.javaScriptEnabled = true
                // Together with the wide viewport, this zooms the page out to fit the small
                // preview.
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                webViewClient = OverrideUrlWebViewClient(item)
                loadUrl(item.url)
            }
            // Row numbers are 1-based adapter positions. After three pages are shown, deleting the
            // first renumbers the rest as 1 and 2, because the full refresh rebinds every row.
            holder.setText(R.id.itemTvCount, (holder.adapterPosition + 1).toString())
            holder.getView<ImageView>(R.id.itemIvClose).setOnClickListener {
                // Removes by object, then rebinds all rows so the numbers after the removed one
                // shift down.
                remove(item)
                notifyDataSetChanged()
            }
        }
    }

    private class ItemDragListener(private val adapter: PageSortAdapter) : OnItemDragListener {
        override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) = Unit
        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) = Unit

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            // Rebinds every row after a drop. For example, dragging the third page to the top
            // makes it show 1 and pushes the others to 2 and 3.
            adapter.notifyDataSetChanged()
        }
    }

    // Keeps each preview on its own page by reloading the item's URL instead of navigating away.
    private class OverrideUrlWebViewClient(private val model: WorkPageModel)
        : WebViewClient() {

        /**
         * Any navigation reloads the item's own URL, and returning true stops the WebView from
         * following the link.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            view?.loadUrl(model.url)
            return true
        }
    }

    private object LongClickConsumer : View.OnLongClickListener {
        /**
         * Returning true marks the long click as handled.
         */
        override fun onLongClick(v: View?): Boolean = true
    }
}
