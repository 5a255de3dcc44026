/*
 * Drives paged list screens. Subclasses supply the URL, item layout, view ids and per-item
 * binding, and this class wires a RecyclerView, a SmartRefreshLayout and an optional retry view
 * around one shared items list. Refresh, load-more and retry each set page and then call loadData,
 * which posts page and page_size with params and replaces or appends items on success. The adapter
 * is built over that same list, so rows change by mutating items and calling notifyDataSetChanged.
 * initViews needs rootView to exist, and it starts the first load itself.
 */
package cn.lansabex.hyt_android.base

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.widget.EmptyAndRetryView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.lang.reflect.ParameterizedType

abstract class BaseListFragment<T> : BaseFragment() {

    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    var recyclerView: RecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null

    var emptyView: EmptyAndRetryView? = null
    abstract val requestUrl: String

    /**
     * 1-based; refresh and retry reset it to 1, load-more increments it before the request, and a
     * failed load-more steps it back.
     */
    open var page: Int = 1
    var items: MutableList<T> = ArrayList()

    var node: String = "list"

    /**
     * The same instance is reused for every request, and loadData writes page and page_size into
     * it each time.
     */
    open val params = HttpParams()

    /**
     * Only sets page; the request itself comes from the refresh listener that autoRefresh
     * triggers.
     */
    fun resetAndRefresh() {
        page = 1
        refreshLayout?.autoRefresh()
    }


    open fun setNodeName(name: String) {
        this.node = name
    }

    open fun loadData() {
        // element type of the list, taken from the subclass's type argument
        val superType = javaClass.genericSuperclass as ParameterizedType
        // Reads the direct superclass, so the concrete fragment must extend BaseListFragment with
        // a concrete element type, e.g. a fragment declared as BaseListFragment<Order>.
        val t = superType.actualTypeArguments[0]
        params.put("page", page)
        // The page size is fixed at 20 and sent as a string.
        params.put("page_size", "20")
        OkGo.post<List<T>>(requestUrl)
            .params(params)
            .execute(object : JsonCallback<List<T>>(context, t, node) {
                override fun onError(response: Response<List<T>>?) {
                    super.onError(response)
                    if (page == 1) {
                        refreshLayout?.finishRefresh(false)
                    } else {
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page, e.g. a failed page 3 goes back to 2.
                        page--
                        refreshLayout?.finishLoadMore(false)
                    }
                    // The flag is true only when no items are held, e.g. a failed first load,
                    // while a failed page 2 passes false.
                    emptyView?.showError(items.size == 0)
                }

                override fun onSuccess(response: Response<List<T>>?) {
                    super.onSuccess(response)
                    if (page == 1) {
                        // Cleared in place, not reassigned, because the adapter holds this same
                        // list.
                        items.clear()
                        refreshLayout?.setEnableLoadMore(true)
                    }
                    items.addAll(response!!.body())
                    adapter?.notifyDataSetChanged()
                    if (page == 1) {
                        refreshLayout?.setNoMoreData(false)
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // An empty page switches the footer to its no-more-data state, e.g. page 4
                    // returning 0 rows; the next page-1 success calls setNoMoreData(false) again.
                    if (response.body().size == 0) {
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // With no items at all load-more is turned off, and the next page-1 success
                    // turns it back on.
                    if (items.size == 0) {
                        refreshLayout?.setEnableLoadMore(false)
                    }
                    onDataUpdated(items)
                }

                override fun onFinish() {
                    super.onFinish()
                    try {
                        // Wrapped in try because getTopActivity throws when no activity is
                        // tracked.
                        MyApplication.getTopActivity().hideLoading()
                    } catch (e: Exception) {

                    }
                }
            })

    }

    open fun initViews() {
        recyclerView = rootView.findViewById(getRecyclerViewId())
        refreshLayout = rootView.findViewById(getRefreshLayoutId())
        // Created only once, so a later initViews call reuses the adapter and its items list.
        if (adapter == null) {
            adapter = object : BaseQuickAdapter<T, BaseViewHolder>(getItemLayoutRes(), items) {
                override fun convert(holder: BaseViewHolder, item: T) {
                    this@BaseListFragment.convert(holder, item)
                }
            }
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        adapter?.setEmptyView(R.layout.view_empty)
        // Hidden until onDataUpdated shows it, so the empty layout does not appear before the
        // first response.
        adapter?.emptyLayout?.visibility = View.GONE
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setEnableLoadMoreWhenContentNotFull(true)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData()
            }
        })

        // Triggers the first load through the listener set just above, so that listener must be
        // registered first.
        resetAndRefresh()
        // An id of 0 means the screen has no retry view.
        if (getEmptyViewId() != 0) {
            emptyView = rootView.findViewById(getEmptyViewId())
            emptyView?.setRetryClickCallBack(object : EmptyAndRetryView.RetryCallback {
                override fun onRetry(type: Int) {
                    // Type 1 also shows the activity's loading indicator; other types reload
                    // without it.
                    if (type == 1) {
                        MyApplication.getTopActivity().showLoading()
                    }
                    page = 1
                    loadData()
                }

            })
            emptyView?.showError(true)
        }
    }

    /**
     * Called after each successful load with the whole accumulated list; overrides that skip super
     * leave the empty layout hidden.
     */
    open fun onDataUpdated(dataList: List<T>) {
        adapter?.emptyLayout?.visibility = View.VISIBLE
    }

    abstract fun convert(holder: BaseViewHolder, item: T)
    abstract fun getItemLayoutRes(): Int
    abstract fun getRecyclerViewId(): Int
    abstract fun getEmptyViewId(): Int
    abstract fun getRefreshLayoutId(): Int

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
