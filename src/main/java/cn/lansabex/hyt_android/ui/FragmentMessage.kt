/*
 * Shows the user's sent-message records as a paged list, with status labels, a details screen on
 * tap, delete on long press and a button to create a new message. The base list fragment loads
 * pages from requestUrl and then calls onDataUpdated, which schedules a what=0 message on the
 * main-thread handler three seconds later. When that message arrives, records still marked as
 * sending go to syncMessageStatus, which copies the returned statuses into the list, broadcasts
 * them and re-arms the same three-second delay, so polling repeats for as long as it keeps
 * succeeding. Broadcast actions registered in initData drive reloads, removals and, in search
 * mode, status updates.
 */
package cn.lansabex.hyt_android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListFragment
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.message.CreateMessageActivity
import cn.lansabex.hyt_android.ui.message.MessageDetailsActivity
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TipDialog
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.Serializable

class FragmentMessage : BaseListFragment<MessageRecordModel>() {
    companion object {
        @JvmStatic
        fun newInstance(keyWord: String, from: String): FragmentMessage {
            val fragment = FragmentMessage()
            val bundle = Bundle()
            bundle.putString("keyWord", keyWord)
            bundle.putString("from", from)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Polls the status of messages that are still being sent while the message tab (page 3) is shown.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        // Only what=0 is ever sent, by onDataUpdated and syncMessageStatus, each time with a 3000
        // ms delay.
        if (it.what == 0) {
            val data = adapter?.data
            // Both the text value and the code "2" count as sending, matching the cases in
            // convert.
            if (data != null && data.any { it.status == "发送中" || it.status == "2" }) {
                // Any exception here, such as the host not being MainActivity, is dropped, and
                // nothing schedules the next poll.
                try {
                    val vp =
                        (activity as MainActivity).window.decorView.findViewById<ViewPager2>(R.id.mainViewPager2)
                    // A request goes out only while pager index 3 is current; otherwise no request
                    // is made and no poll is re-armed, so polling waits for the next
                    // onDataUpdated.
                    if (vp.currentItem == 3) {
                        syncMessageStatus(
                            adapter?.data!!.filter {
                                it.status == "发送中" || it.status == "2"
                            }
                        )
                    }
                } catch (ex: Exception) {
                }
            }
        }
        // Returning false lets the message fall through to Handler.handleMessage.
        false
    }

    /**
     * Set once in initData from the "from" argument; it hides the title, changes the empty view
     * and enables status updates in onAction.
     */
    var searchMode = false

    override fun getLayoutId() = R.layout.fragment_message

    override fun getRecyclerViewId() = R.id.messageRecycler

    override fun getRefreshLayoutId() =
            R.id.messageRefresh

    override fun getEmptyViewId() =
            R.id.messageRetryView

    override fun getItemLayoutRes() =
            R.layout.item_message

    /**
     * Record ids are sent as one comma-joined string, for example ids 12 and 15 give "12,15".
     */
    private fun syncMessageStatus(dataList: List<MessageRecordModel>) {
        OkGo.post<List<MsgStatus>>(ApiUrls.sendRecordStatus)
            .params("record_id", dataList.map { it.record_id }.joinToString(","))
            .execute(object : JsonCallback<List<MsgStatus>>(context, false, false) {
                override fun onSuccess(response: Response<List<MsgStatus>>?) {
                    super.onSuccess(response)
                    val statusList = response?.body() as MutableList<MsgStatus>
                    // This action is one of those registered in initData, so search-mode instances
                    // also receive the new statuses through onAction.
                    this@FragmentMessage.context?.sendBroadcast(
                        Intent("cn.lansabex.hyt.newmsg.status").putExtra("dataList", statusList as Serializable)
                    )
                    val dataList = this@FragmentMessage.items
                    // Matches records by record_id across both lists and replaces status with
                    // status_str, so the handler and convert then check status_str values.
                    dataList.forEach { model ->
                        statusList.forEach {
                            if (model.record_id == it.record_id) {
                                model.status = it.status_str
                            }
                        }
                    }
                    this@FragmentMessage.adapter?.notifyDataSetChanged()
                    // Removing any pending poll first keeps at most one what=0 message queued.
                    handler.apply {
                        if (hasMessages(0)) {
                            removeMessages(0)
                        }
                        sendEmptyMessageDelayed(0, 3000)
                    }
                }
            })
    }

    override fun initData() {
        searchMode = "search" == arguments?.getString("from")
        if (searchMode) {
            requireView().findViewById<View>(R.id.msgTitle).visibility = View.GONE
            // Adds the keyword to the base request params, so list requests in search mode carry
            // the mobile filter.
            params.put("mobile", arguments?.getString("keyWord"))
        }
        // Starts hidden; onDataUpdated shows it once a non-empty list loads outside search mode.
        requireView().findViewById<View>(R.id.ivSearchMessage).visibility = View.GONE
        requireView().findViewById<View>(R.id.ivSearchMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ThrottleGuard.isThrottled(view)) return
                val i = Intent(this@FragmentMessage.context, SearchActivity::class.java)
                i.putExtra("from", SearchActivity.FROM_MESSAGE)
                startActivity(i)
            }
        })
        requireView().findViewById<View>(R.id.ivAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ThrottleGuard.isThrottled(view)) return
                // Request code 291 is the one onActivityResult checks before reloading.
                startActivityForResult(Intent(this@FragmentMessage.context, CreateMessageActivity::class.java), 291)
            }
        })
        // Sizes the spacer view to the system status bar height.
        requireView().findViewById<View>(R.id.messageStatusBar).layoutParams.height =
            ScreenUtils.getStatusBarHeight(context)
        initViews()
        if (searchMode) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_search_result_empty, null, false).also {
                it.findViewById<TextView>(R.id.tvSearchResultEmpty).text = "没有找到相关短信"
                adapter?.setEmptyView(it)
            }
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null, false).also {
                adapter?.setEmptyView(it)
                val ivEmpty: ImageView = it.findViewById(R.id.ivEmpty)
                val tvEmptyTop: TextView = it.findViewById(R.id.tvEmptyTop)
                val tvEmpty: TextView = it.findViewById<TextView>(R.id.tvEmpty)
                ivEmpty.setImageResource(R.mipmap.ic_empty_message_record)
                tvEmptyTop.text = "呀~您还没发过短信呐！"
                tvEmpty.text = "赶快去发送吧~"
            }
        }
        // Each of these four actions is handled in onAction.
        registerActions(
            arrayOf(
                "cn.lansabex.hyt_android.refresh.message",
                "cn.lansabex.hyt_android.refresh.message.del",
                "cn.lansabex.hyt.push",
                "cn.lansabex.hyt.newmsg.status"
            )
        )
    }

    /**
     * Status "3" or the failed text shows red, "2" or the sending text shows blue "发送中...", and
     * any other value leaves the label empty.
     */
    override fun convert(holder: BaseViewHolder, item: MessageRecordModel) {
        holder.getView<TextView>(R.id.messageContent).run {
            text = item.content_with_works_url_str
        }
        holder.getView<TextView>(R.id.tvMsgStatus).run {
            when (item.status) {
                "发送失败", "3" -> {
                    text = "发送失败"
                    setTextColor(Color.parseColor("#FF1414"))
                }
                "发送中", "2" -> {
                    text = "发送中..."
                    setTextColor(Color.parseColor("#1B7BF8"))
                }
                else -> {
                    text = ""
                }
            }
        }
        holder.setText(R.id.tvMessageTo, item.name)
        holder.setText(R.id.tvMessageTime, item.create_time)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ThrottleGuard.isThrottled(view)) return
                val intent = Intent(this@FragmentMessage.context, MessageDetailsActivity::class.java)
                // The whole record is passed as the "data" extra.
                intent.putExtra("data", item)
                startActivity(intent)
            }
        })

        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // No dialog is built when the fragment has no context, so the long press does
                // nothing then.
                val tip = context?.run { TipDialog(this, "确定要删除该条记录吗?") }
                tip?.show()
                tip?.setOnSureClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        OkGo.post<Void>(ApiUrls.delSendRecord)
                            .params("record_id", item.record_id)
                            .execute(object : JsonCallback<Void>(this@FragmentMessage.context, false) {
                                override fun onSuccess(response: Response<Void>?) {
                                    super.onSuccess(response)
                                    this@FragmentMessage.context?.run { ToastUtils.showToast(this, "删除成功") }
                                    // The record is not removed here; it leaves the list when this
                                    // fragment receives the delete broadcast sent below.
                                    this@FragmentMessage.adapter?.notifyDataSetChanged()
                                    // Runs with the record still in items, which also re-arms the
                                    // status poll.
                                    this@FragmentMessage.onDataUpdated(this@FragmentMessage.items)
                                    this@FragmentMessage.context?.sendBroadcast(
                                        Intent("cn.lansabex.hyt_android.refresh.message.del").putExtra("data", item)
                                    )
                                    tip?.dismiss()
                                }
                            })
                    }
                })
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true
            }

        })
    }

    /**
     * The base list fragment requests its pages from this endpoint.
     */
    override val requestUrl: String
        get() = ApiUrls.sendRecordList


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful return from CreateMessageActivity, started with 291, reloads the
            // list from the start.
            if (requestCode == 291) {
                resetAndRefresh()
            }
        }
    }

    override fun onAction(context: Context?, intent: Intent?) {
        super.onAction(context, intent)
        // A refresh request or a push both reload from the first page.
        if (intent?.action.equals("cn.lansabex.hyt_android.refresh.message") || intent?.action == "cn.lansabex.hyt.push"
        ) resetAndRefresh()
        if (intent?.action.equals("cn.lansabex.hyt_android.refresh.message.del")) {
            // Records are matched by record_id rather than by identity, because the extra is a
            // deserialized copy.
            val model = intent?.getSerializableExtra("data") as MessageRecordModel
            items.find {
                model.record_id == it.record_id
            }?.run {
                adapter?.remove(this)
            }
            adapter?.notifyDataSetChanged()
            // When the last record is removed, loading again brings in the next data or the empty
            // view.
            if (items.size == 0) {
                loadData()
            }
        }
        // Only search-mode instances apply broadcast statuses; other instances already updated
        // their own items in syncMessageStatus.
        if (searchMode && intent?.action == "cn.lansabex.hyt.newmsg.status") {
            val dataList = intent?.getSerializableExtra("dataList") as MutableList<MsgStatus>
            items.forEach { model ->
                dataList.forEach {
                    if (model.record_id == it.record_id) {
                        model.status = it.status_str
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDataUpdated(dataList: List<MessageRecordModel>) {
        super.onDataUpdated(dataList)
        // The search icon appears only when records exist outside search mode; it is never hidden
        // again here.
        if (dataList.isNotEmpty() && !searchMode) {
            requireView().findViewById<View>(R.id.ivSearchMessage).visibility = View.VISIBLE
        }
        // Re-arms the status poll after each data update, replacing any poll already pending.
        handler.apply {
            if (hasMessages(0)) {
                removeMessages(0)
            }
            sendEmptyMessageDelayed(0, 3000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Serializable so a list of these can travel as the "dataList" intent extra; record_id is
     * matched against MessageRecordModel.record_id, and status_str becomes the record's status.
     */
    data class MsgStatus(
        val status: String,
        val status_str: String,
        val record_id: String
    ) : Serializable

}
