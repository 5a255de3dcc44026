/*
 * Tests the sent-message details screen: how a record's status is shown, resending, tapping links
 * in the content, and live status updates by broadcast. The seeded data holds five records for one
 * contact with different status values and work ids. open() finds one record through records() and
 * passes it under data. tapLink() calls the first clickable span at the link's start directly,
 * then drains the main looper so any dialog or started activity is in place before the checks.
 */
package cn.lansabex.hyt_android.ui.message

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.records
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.FragmentMessage
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import kotlinx.android.synthetic.main.activity_message_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageDetailsActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春季招生","status":2},{"id":"102","user_id":"7","title":"草稿","status":0}],
            "send_records":[
             {"id":"31","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"报名","works_id":"101"},
             {"id":"32","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"开业","status":"3"},
             {"id":"33","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"看看","works_id":"102"},
             {"id":"34","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"详见http://example.com/a"},
             {"id":"35","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"稍等","status":"2"}]"""
        )
    }

    /** Opens the details of a record as the list's row tap does. */
    private fun open(id: String): MessageDetailsActivity {
        // first throws when no record has that id, which stops the test at once.
        val record = records().first { it.record_id == id }
        return Robolectric.buildActivity(MessageDetailsActivity::class.java, Intent().putExtra("data", record)).setup().get()
    }

    /** Taps the content's link: like LinkMovementMethod, the first clickable span there gets the tap. */
    private fun tapLink(a: MessageDetailsActivity) {
        val text = a.tvContent.text as Spanned
        val at = text.indexOf("http")
        // The content must contain http; with no match indexOf gives -1, no span is found and [0]
        // throws.
        text.getSpans(at, at, ClickableSpan::class.java)[0].onClick(a.tvContent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFailedRecordIsShownAndCanBeSentAgain() {
        val a = open("32")
        // Status "3" shows 发送失败 with the 重新发送 button.
        assertEquals("发送失败", a.tvStatus.text.toString())
        assertEquals("重新发送", a.tvAgain.text.toString())
        assertEquals("李四", a.tvReceiver.text.toString())
        assertEquals("13900000002", a.tvMobileMsg.text.toString())
        // The 【运通通】 signature is put before the stored content 开业.
        assertEquals("【运通通】开业", a.tvContent.text.toString())

        a.tvAgain.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CreateMessageActivity::class.java.name, next.component!!.className)
        assertEquals("32", (next.getSerializableExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL) as MessageRecordModel).record_id)
        // Resending passes the same record to CreateMessageActivity and closes this screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun aWorkLinkOpensThePreviewUnlessTheWorkIsNotLiveAndOtherLinksOpenTheBrowser() {
        // Record 31's content 报名 has no link of its own, so the http tapped here is a link the
        // screen adds for works_id 101, a published work; it opens the preview dialog.
        tapLink(open("31"))
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview is TemplatePreviewDialog && preview.isShowing)
        assertEquals("101", (preview as TemplatePreviewDialog).workId)

        // Work 102 has status 0, so the tap gives 该作品未发布 instead of a preview.
        tapLink(open("33"))
        assertEquals("该作品未发布", ShadowToast.getTextOfLatestToast())

        val other = open("34")
        // Record 34 has no work id, so its plain URL goes to the browser through ACTION_VIEW.
        tapLink(other)
        val browser = shadowOf(other).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://example.com/a", browser.dataString)
    }

    @Test
    fun statusBroadcastsOfThisRecordUpdateTheLabel() {
        val a = open("35")
        // Status "2" shows 发送中....
        assertEquals("发送中...", a.tvStatus.text.toString())
        // Broadcasts one MsgStatus in dataList and drains the looper so the receiver has run
        // before the assertions.
        fun status(code: String, text: String, id: String = "35") = RuntimeEnvironment.getApplication().sendBroadcast(
            Intent("cn.lansabex.hyt.newmsg.status").putExtra("dataList", arrayListOf(FragmentMessage.MsgStatus(code, text, id)))
        ).also { shadowOf(Looper.getMainLooper()).idle() }

        // An update for record 99 leaves the label alone, because it is not the open record's id.
        status("1", "发送成功", "99")
        assertEquals("发送中...", a.tvStatus.text.toString())
        status("3", "发送失败")
        assertEquals("发送失败", a.tvStatus.text.toString())
        assertEquals("重新发送", a.tvAgain.text.toString())
        status("1", "发送成功")
        // Success clears the label and the button becomes 再来一条.
        assertEquals("", a.tvStatus.text.toString())
        assertEquals("再来一条", a.tvAgain.text.toString())
    }
}
