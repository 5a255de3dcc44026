/*
 * Shows the user's push-message list on top of BaseListActivity, which loads rows from
 * messageList, renders each one through convertItem and hands each result to onDataLoaded. Tapping
 * a row either opens SheetDataActivity for form notifications or marks the message read on the
 * server, then clears its unread dot. Long-pressing a row asks for confirmation and then deletes
 * it. A push broadcast reloads the list. The title's "mark all read" button starts hidden and
 * appears once a load returns rows.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.PushListModel
import cn.lansabex.hyt_android.ui.work.SheetDataActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TipDialog

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_notify_message.*

class NotifyMessageActivity : BaseListActivity<PushListModel>() {
    override fun getApiUrl(): String {
        return ApiUrls.messageList
    }

    // An empty list leaves the button's visibility unchanged, so it is only ever switched on here.
    override fun onDataLoaded(dataList: List<PushListModel>) {
        super.onDataLoaded(dataList)
        if (dataList.size > 0) {
            title_layout_tv_right.visibility = View.VISIBLE
        }
    }

    override fun convertItem(holder: BaseViewHolder, item: PushListModel) {
        holder.setText(R.id.itemTvTitle, item.type_str)
        holder.setText(R.id.itemTvTime, item.date)
        holder.setText(R.id.itemTvContent, item.content)
        // The dot is shown for any non-zero unread count and hidden only at exactly zero.
        if (item.not_read_count == 0) {
            holder.getView<TextView>(R.id.itemTvDot).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.itemTvDot).visibility = View.VISIBLE
        }
        if (item.type_str == "表单通知"){
            holder.setGone(R.id.ivMore, true)
        }else{
            holder.setGone(R.id.ivMore, true)
        }
        holder.itemView.setOnClickListener {
            // Form notifications clear their count locally without a read request; other types
            // call the server only while unread.
            if (item.type_str == "表单通知"){
                var intent: Intent = Intent(context, SheetDataActivity::class.java)
                intent.putExtra("extra_push_id", item.id)
                intent.putExtra("extra_id", item.works_id)
                startActivity(intent)
                item.not_read_count = 0
                adapter?.notifyDataSetChanged()

            }else if (item.not_read_count > 0) {
                // The count is reset only in onSuccess, so a failed request keeps the dot visible.
                OkGo.post<Void>(ApiUrls.readSysMessage)
                        .params("pushId", item.id)
                        .execute(object : JsonCallback<Void>(context, false) {
                            override fun onSuccess(response: Response<Void>?) {
                                super.onSuccess(response)
                                item.not_read_count = 0
                                adapter?.notifyDataSetChanged()
                            }
                        })
            }

            adapter?.notifyDataSetChanged()

        }

        // 长按删除消息
        holder.itemView.setOnLongClickListener {
            // With a null context there is no dialog, so the long press is consumed without doing
            // anything.
            val dialog = context?.let { TipDialog(it, "确定要删除该条消息吗?") }
            dialog?.show()
            dialog?.setOnSureClickListener(object : TipDialog.TipClickListener {
                override fun onClick() {
                    // Deletion is keyed by works_id, whereas reading and opening use the push id.
                    OkGo.post<Void>(ApiUrls.messageRemove)
                            .params("works_id", item.works_id)
                            .execute(object : JsonCallback<Void>(context, false) {
                                override fun onSuccess(response: Response<Void>?) {
                                    super.onSuccess(response)
                                    context?.let { ToastUtils.showToast(it, "删除成功") }
                                    adapter?.remove(item)
                                    adapter?.notifyDataSetChanged()
                                    dialog.dismiss()
                                    // Re-runs onDataLoaded on the remaining rows so the title
                                    // button reflects the current list.
                                    adapter?.data?.let { onDataLoaded(it) }
                                }
                            })
                }
            })
            true

        }
    }

    override fun onBroadcastReceived(context: Context?, intent: Intent?) {
        super.onBroadcastReceived(context, intent)
        // Matches the action registered in initViews; any other broadcast is ignored here.
        if (intent?.action == "cn.lansabex.hyt.push") {
            refresh()
        }
    }

    override fun initViews() {
        setTitleText("我的消息")
        registerActions(arrayOf("cn.lansabex.hyt.push"))
        setRightText("全部标为已读", View.OnClickListener {
            // Returns early while ThrottleGuard reports the view as throttled, so quick repeated
            // taps don't send duplicate requests.
            if (ThrottleGuard.isThrottled(it)) return@OnClickListener
            OkGo.post<Void>(ApiUrls.readAll)
                    .execute(object : JsonCallback<Void>(context, false, false) {
                        override fun onSuccess(response: Response<Void>?) {
                            super.onSuccess(response)
                            // Every loaded model is reset once the server has acknowledged, then
                            // the list is redrawn a single time.
                            for (model in dataList) {
                                model.not_read_count = 0
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    })
        })
        // Stays hidden until onDataLoaded receives at least one row.
        title_layout_tv_right.visibility = View.GONE

        setNodeName("result")
        initListView()


        // Inflated with no parent, set as the adapter's empty view, then filled with
        // message-specific artwork and text.
        val view = LayoutInflater.from(context).inflate(R.layout.view_empty, null, false)
        adapter?.setEmptyView(view)

        val ivEmpty = view.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmptyT = view.findViewById<TextView>(R.id.tvEmptyT)
        val tvEmptyC = view.findViewById<TextView>(R.id.tvEmptyC)

        ivEmpty.setImageResource(R.mipmap.ic_empty_message)
        tvEmptyT.text = "啊哦~消息如此闭塞！"
        tvEmptyC.text = "暂无任何通知"
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_push_list
    }

    override fun getRecyclerViewId(): Int {
        return R.id.notifyMessageRecycler;
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.notifyMessageRefresh;
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notify_message;
    }

}
