/*
 * Generic paged list screen: initListView connects a RecyclerView to a BaseQuickAdapter over the
 * shared dataList, and a SmartRefreshLayout whose refresh and load-more callbacks set page and
 * call loadData. loadData posts params with page and page_size to getApiUrl and parses the list
 * under node into the subclass's element type. On success it clears dataList (page 1) or appends
 * to it, then notifies the adapter. A failure rolls page back and shows the error view, and each
 * request ends by hiding the loading dialog.
 */
package cn.lansabex.hyt_android.base

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.ui.home.RecycleBinActivity
import cn.lansabex.hyt_android.ui.work.PhotoGalleryActivity
import cn.lansabex.hyt_android.ui.work.generateQr.ChooseWorksActivity
import cn.lansabex.hyt_android.widget.EmptyAndRetryView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.lang.reflect.ParameterizedType

abstract class BaseListActivity<T> : BaseActivity() {
    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    var recyclerView: RecyclerView? = null

    var refreshLayout: SmartRefreshLayout? = null
    var emptyView: EmptyAndRetryView? = null
    /**
     * Kept apart from BaseActivity's private cache; both finder methods are overridden, so the
     * title-bar helpers in BaseActivity also use this map.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Starts at 1. Load-more increments it before loadData, and a failed load-more decrements it
     * again.
     */
    open var page = 1
    /**
     * The adapter holds this same list object, so changes here appear after notifyDataSetChanged;
     * assigning a new list would leave the adapter on the old one.
     */
    var dataList: MutableList<T> = mutableListOf<T>()
    /**
     * Shared by all requests. page is overwritten each time, while keys added by subclasses, or
     * isWaste, remain for later requests.
     */
    open val params = HttpParams()

    /**
     * Node name passed to JsonCallback for reading the list; setNodeName changes it for the next
     * request.
     */
    var node = "list"

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findViewCached(i: Int): View? {
        if(viewCache==null){
            viewCache = HashMap()
        }
        var view: View? = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i]=view
        }
        return view
    }

    /**
     * autoRefresh fires onRefresh, which calls loadData; without a refresh layout this only resets
     * page and loads nothing.
     */
    open fun refresh() {
        page = 1
        if (refreshLayout != null) {
            refreshLayout?.autoRefresh()
        }
    }

    abstract fun convertItem(helper: BaseViewHolder, item: T)
    abstract fun getRecyclerViewId(): Int
    abstract fun getRefreshLayoutId(): Int
    abstract fun getItemLayoutId(): Int
    abstract fun getApiUrl(): String
    open fun loadData() {
        //子类声明的列表元素类型，用于解析返回数据
        val genericSuperclass = javaClass.genericSuperclass
        val type = (genericSuperclass as ParameterizedType).actualTypeArguments[0]
        //初始化参数
        params?.apply {
            put("page", page)
            put("page_size", "20")
        }
        if (context is RecycleBinActivity) {
            params?.put("isWaste", true)
        }

        OkGo.post<List<T>>(getApiUrl())
                .params(params)
                .execute(object : JsonCallback<List<T>>(context, type, node) {
                    override fun onError(response: Response<List<T>>?) {
                        super.onError(response)

                        // For example, if page 3 fails, page goes back to 2, so the next load-more
                        // asks for page 3 again.
                        if (page == 1) {
                            refreshLayout?.finishRefresh(false)
                        } else {
                            page -= 1
                            refreshLayout?.finishLoadMore(false)
                        }
                        if (emptyView != null) {
                            // The error state shows only while no items have loaded.
                            emptyView?.showError(dataList.size == 0)
                        }
                    }

                    override fun onSuccess(response: Response<List<T>>?) {
                        super.onSuccess(response)
                        if (page == 1) {
                            refreshLayout?.setEnableLoadMore(true)
                            dataList?.clear()
                        }


                        // A null body throws here.
                        dataList?.addAll(response?.body()!!)
                        adapter?.notifyDataSetChanged()


                        if (page == 1) {
                            refreshLayout?.finishRefresh()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                        // An empty page marks the end of the data.
                        if (response!!.body().size == 0) {
                            refreshLayout?.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout?.finishLoadMore()
                        }
                        // With nothing loaded at all, load-more stays off until the next page-1
                        // success turns it back on.
                        if (dataList?.size == 0) {
                            refreshLayout?.setEnableLoadMore(false)
                        }
                        onDataLoaded(dataList)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
    }

    /**
     * initListView hides the adapter's empty layout, so the empty placeholder first appears once a
     * load succeeds.
     */
    open fun onDataLoaded(dataList:List<T>){

        adapter?.emptyLayout?.visibility = View.VISIBLE
    }

    open fun initListView() {
        recyclerView = findViewById(getRecyclerViewId())
        refreshLayout = findViewById(getRefreshLayoutId())

        // The photo gallery and work-choosing screens use a three-column grid; every other screen
        // gets a vertical list.
        if(context is PhotoGalleryActivity || context is ChooseWorksActivity) {
            recyclerView?.layoutManager = GridLayoutManager(context, 3)
        }else{
            recyclerView?.layoutManager = LinearLayoutManager(context)
        }
        if (adapter == null) {
           // The adapter is created only when none exists, and convert hands each row to the
           // subclass's convertItem.
           adapter =  object : BaseQuickAdapter<T, BaseViewHolder>(getItemLayoutId(),dataList ){
               override fun convert(helper: BaseViewHolder, item: T) {
                   convertItem(helper,item)
               }
           }
            recyclerView?.adapter = adapter
        }
        adapter?.setEmptyView(R.layout.view_empty)
        refreshLayout?.apply {
            setEnableRefresh(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    loadData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1

                    loadData()
                }
            })
        }
        // An id of 0 means there is no refresh layout, so the first page is loaded directly.
        if(getRefreshLayoutId()==0){
            loadData()
        }else {
            refresh()
        }
        ToastUtils.setStatusBarTextWhite(this,false)
        // The error view starts in its error state. A retry of type 1 also shows the loading
        // dialog, and every retry reloads from page 1.
        if(getErrorViewId()!=0) {
            emptyView = findViewById(getErrorViewId())
            emptyView?.setRetryClickCallBack(object : EmptyAndRetryView.RetryCallback {
                override fun onRetry(type: Int) {
                    if(type==1) {
                        showLoading()
                    }
                    page = 1
                    loadData()
                }

            })
            emptyView?.showError(true)
        }
        adapter?.emptyLayout?.visibility = View.GONE
    }


    /**
     * Subclasses whose layout has no baseNetError view override this to return 0.
     */
    open fun getErrorViewId() = R.id.baseNetError
    open fun setNodeName(name:String){
        this.node = name
    }

}
