/*
 * Shows one sent SMS record and keeps its status label current. The record arrives as the "data"
 * extra and is kept in `record`, which the status broadcast handler, the link spans and the
 * preview dialog all read later. Status code "2" or "3" (or the matching text label) picks the
 * label, its colour and the button text. The button opens CreateMessageActivity with the record
 * for a resend. Links in the content are swapped for UrlClickSpan, which opens either a template
 * preview dialog held in `dialog` or the browser.
 */
package cn.lansabex.hyt_android.ui.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.LinearLayout
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.FragmentMessage
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import kotlinx.android.synthetic.main.activity_message_details.*

class MessageDetailsActivity : BaseActivity() {

    var record: MessageRecordModel? = null

    var dialog: TemplatePreviewDialog? = null

    override fun initViews() {
        setTitleText("短信详情")
        registerActions(arrayOf("cn.lansabex.hyt.newmsg.status"))
        // The intent must carry a MessageRecordModel under "data"; a missing extra makes this cast
        // throw.
        record = intent.getSerializableExtra("data") as MessageRecordModel
        val contentText = record?.content_with_works_url_str?.replace("http", " http")
        val status = record?.status
        // Status can arrive as a code or as its text label, so both forms are checked; any other
        // status keeps the layout's default text and colour.
        if (status == "3" || status == "发送失败") {
            tvStatus.text = "发送失败"
            tvStatus.setTextColor(Color.parseColor("#FF1414"))
            tvAgain.text = "重新发送"
        } else if (status == "2" || status == "发送中") {
            tvStatus.text = "发送中..."
            tvStatus.setTextColor(Color.parseColor("#1B7BF8"))
        }
        tvContent.text = contentText
        tvReceiver.text = record?.name
        tvMobileMsg.text = record?.mobile
        tvTime.text = record?.create_time
        // The record is handed on for reuse, and this screen is closed so that Back does not
        // return to it.
        tvAgain.setOnClickListener {
            startActivity(Intent(context, CreateMessageActivity::class.java).apply {
                putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, record)
            })
            finish()
        }

        // Replace the URL spans of the content with spans handled by this screen
        val content = tvContent.text
        // The rewrite runs only when the view holds a Spannable; plain text is left without
        // clickable links.
        if (content is Spannable) {
            val end = content.length
            val urlSpans = content.getSpans(0, end, URLSpan::class.java)
            val spannableBuilder = SpannableStringBuilder(content)
            // All spans on the copy are removed, not only the URL spans, so the URL spans are the
            // only styling put back.
            spannableBuilder.clearSpans()
            for (urlSpan in urlSpans) {
                val clickSpan = UrlClickSpan(urlSpan.url)
                // Start and end come from the original content, because the builder no longer has
                // any spans to query.
                spannableBuilder.setSpan(clickSpan, content.getSpanStart(urlSpan), content.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            tvContent.text = spannableBuilder
        }
    }

    override fun onBroadcastReceived(context: Context?, intent: Intent?) {
        super.onBroadcastReceived(context, intent)
        if (intent?.action == "cn.lansabex.hyt.newmsg.status") {
            // Assumes the broadcast carries "dataList"; entries whose record_id differs from this
            // record are ignored.
            val dataList = intent?.getSerializableExtra("dataList") as MutableList<FragmentMessage.MsgStatus>
            dataList.forEach {
                if (record?.record_id == it.record_id) {
                    // The stored status takes status_str, while the label is chosen from the
                    // status code.
                    record?.status = it.status_str
                    if (it.status == "3" || it.status == "发送失败") {
                        tvStatus.text = "发送失败"
                        tvStatus.setTextColor(Color.parseColor("#FF1414"))
                        tvAgain.text = "重新发送"
                    } else if (it.status == "2" || it.status == "发送中") {
                        tvStatus.text = "发送中..."
                        tvStatus.setTextColor(Color.parseColor("#1B7BF8"))
                        tvAgain.text = "再来一条"
                    } else {
                        tvStatus.text = ""
                        tvAgain.text = "再来一条"
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_details
    }

    // Inner class so the click can read this activity's record and context.
    inner class UrlClickSpan(var url: String?) : ClickableSpan() {
        override fun onClick(widget: View) {
            val targetUrl = url
            // Links to ApiUrls.workPreviewUrl open the template preview instead of the browser. A
            // non-empty tips2 shows that toast in its place.
            if (targetUrl != null && targetUrl.contains(ApiUrls.workPreviewUrl)) {
                if (record?.tips2?.isNotEmpty() == true) {
                    ToastUtils.showToast(context, record?.tips2!!)
                } else {
                    refreshEditDialog()
                }
            } else {
                AppUtils.openBrowser(context, url)
            }
        }
    }

    // Repeated taps inside the throttle window are dropped.
    private fun refreshEditDialog() {
        if (ThrottleGuard.isThrottled(context)) {
            return
        }
        // A ContentBean is built only when works_id and works_name are both non-null; otherwise
        // the dialog gets null.
        val works = record?.works_id?.let { worksId ->
            record?.works_name?.let { worksName ->
                ContentBean("", "", 0, "", "", "",
                    false, worksId, "",
                    "", "", "", 0,
                    worksName, "", "", "",
                    "")
            }
        }
        // Dismisses any earlier dialog so that only one preview is open at a time.
        dialog?.dismiss()
        dialog = TemplatePreviewDialog(this, record?.works_id, "编辑", works)
        dialog?.show()
        // Runs after show(), because the dialog's views exist only once it has been created; the
        // height and margin of view_window are set to zero, and the cast throws if its parent is
        // not a LinearLayout.
        dialog?.findViewById<View>(R.id.view_window)?.layoutParams?.height = 0
        (dialog?.findViewById<View>(R.id.view_window)?.layoutParams as LinearLayout.LayoutParams).apply {
            bottomMargin = 0
        }
    }
}
