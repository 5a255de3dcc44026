/*
 * Shows message templates loaded from the template list URL, either as the full list or, when
 * created with from set to "search", as the templates whose title matches a keyword.
 * BaseListFragment handles loading, paging state and the adapter, while this class binds each row
 * and supplies the layout IDs. Tapping a row opens the template screen, and a long press deletes
 * the template after the user confirms. A successful delete sends a broadcast carrying the deleted
 * item. This fragment registers for that action in initData, so onAction can remove the matching
 * row.
 */
package cn.lansabex.hyt_android.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListFragment
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.TemplateListModel
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TipDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.JvmStatic

/**
 * 模板列表fragment
 */
class MsgTemplateFragment: BaseListFragment<TemplateListModel>(){
    /**
     * 搜索状态
     */
    var searchMode = false
    companion object {
        @JvmStatic
        fun createInstance(keyWord:String,from:String):MsgTemplateFragment{
            val fragment= MsgTemplateFragment()
            val bundle=Bundle()
            bundle.putString("keyWord",keyWord)
            bundle.putString("from",from)
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.item_template_message
    }

    override fun getRecyclerViewId(): Int {
        return R.id.messageTemplateRecycler
    }

    override fun getEmptyViewId(): Int {
        return R.id.msgSearchError
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.messageTemplateRefresh
    }

    override fun convert(holder: BaseViewHolder, item: TemplateListModel) {
        val textView = holder.getView<TextView>(R.id.messageContent)
        textView.text = item.content_str
        holder.setText(R.id.messageTitle,item.title)
        holder.setText(R.id.tvMessageTime, item.create_time)
        // ThrottleGuard drops rapid repeat taps. The request code 290 goes to the host activity's
        // startActivityForResult, so the activity, not this fragment, receives the result.
        holder.itemView.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) {
                return@setOnClickListener
            }
            val intent = Intent(context, MessageTemplateActivity::class.java)
            intent.putExtra("templateId",item.template_id)
            intent.putExtra("data",item)
            activity?.startActivityForResult(intent,290)
        } // end of setOnClickListener
        holder.itemView.setOnLongClickListener {
            // The dialog is built only while the fragment has a context; without one nothing is
            // shown and nothing is deleted.
            val dialog = context?.let { TipDialog(it, "确定要删除该模板吗?") }
            dialog?.show()
            dialog?.setOnSureClickListener(object : TipDialog.TipClickListener {
                override fun onClick() {
                    OkGo.post<Void>(ApiUrls.delMsgTemplate).params("template_id", item.template_id)
                            .execute(object : JsonCallback<Void>(this@MsgTemplateFragment.context, false) {
                                override fun onSuccess(response: Response<Void>?) {
                                    super.onSuccess(response)
                                    this@MsgTemplateFragment.context?.let { ToastUtils.showToast(it, "删除成功") }
                                    dialog?.dismiss()
                                    // Re-applies the title icon state to the current items. The
                                    // row itself is removed in onAction when the delete broadcast
                                    // arrives.
                                    onDataUpdated(items)
                                    // The model travels as a Serializable extra, which onAction
                                    // reads back with getSerializableExtra.
                                    this@MsgTemplateFragment.context?.sendBroadcast(Intent("cn.lansabex.hyt_android.template.del").putExtra("data",item))
                                }
                            })
                }
            })
            // Returning true consumes the long press, so the click listener does not also open the
            // template.
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_search
    }

    override fun initData() {
        // Registers for the delete action before any data loads, so deletes made from this or
        // another list reach onAction.
        registerActions(arrayOf("cn.lansabex.hyt_android.template.del"))
        if (arguments?.getString("from")=="search"){
            searchMode=true
            // The keyword is sent as the "title" request parameter and is set before initViews
            // runs.
            params.put("title",arguments?.getString("keyWord"))
        }
        initViews()
        if (searchMode){
            // Search mode gets its own "nothing found" view, while the normal list gets an image
            // and a prompt to create a template.
            val emptyView=LayoutInflater.from(context).inflate(R.layout.view_search_result_empty,null,false)
            val tvSearchResultEmpty=emptyView.findViewById<TextView>(R.id.tvSearchResultEmpty)
            tvSearchResultEmpty.text="没有找到相关模板"
            adapter?.setEmptyView(emptyView)
        }else{
            val emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null, false)
            adapter?.setEmptyView(emptyView)
            val ivEmpty=emptyView.findViewById<ImageView>(R.id.ivEmpty)
            val tvEmptyTop=emptyView.findViewById<TextView>(R.id.tvEmptyTop)
            val tvEmpty=emptyView.findViewById<TextView>(R.id.tvEmpty)
            ivEmpty.setImageResource(R.mipmap.ic_empty_message_record)
            tvEmptyTop.text="太懒了~暂无可用模板！"
            tvEmpty.text="赶快去创建吧~"
        }

    }

    override val requestUrl: String get() {
        return ApiUrls.msgTemplateList
    }

    override fun onDataUpdated(dataList: List<TemplateListModel>) {
        super.onDataUpdated(dataList)
        val activity = activity
        if (activity == null){
            return
        }
        if (activity is MessageTemplateListActivity){
            // Only inside MessageTemplateListActivity: for example, three templates outside search
            // mode show the right title icon, while zero templates or search mode hide it.
            if (dataList.size>0 && !searchMode){
                activity.findViewById<ImageView>(R.id.title_layout_iv_right_1)?.visibility = View.VISIBLE
            }else{
                activity.findViewById<ImageView>(R.id.title_layout_iv_right_1)?.visibility = View.GONE
            }
        }
    }

    override fun onAction(context: Context?, intent: Intent?) {
        super.onAction(context, intent)
        val action = intent?.action ?: return
        when (action) {
            "cn.lansabex.hyt_android.template.del" -> {
                // The cast throws if the extra is missing or of another type.
                val data = intent.getSerializableExtra("data") as TemplateListModel
                // Only the first row with the same template_id is removed. The break stops
                // iterating a list that remove has just changed.
                for (model in items) {
                    if (model.template_id == data.template_id) {
                       adapter?.remove(model)
                        break
                    }
                }
                adapter?.notifyDataSetChanged()
                // After the last row is deleted, the list reloads from the server, which shows the
                // empty view if nothing comes back.
                if (items.size == 0){
                    loadData()
                }
            }
        }
    }

}
