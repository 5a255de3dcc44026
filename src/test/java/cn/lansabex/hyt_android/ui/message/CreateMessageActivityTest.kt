/*
 * Covers composing a text message: picking receivers, a work and a template through screens
 * started for a result, the send checks, and refilling the form from a past record. pick() taps a
 * view, takes the activity it started and feeds back a RESULT_OK answer, so the picked screens
 * themselves never run here. The seeded data holds two contacts, a published work and a draft, and
 * two send records: one for work 101 and one for work 109, which is not among the user's works.
 * records() returns the newest first, and a send adds to the front.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.records
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ChooseWorkModel
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.model.TemplateListModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_create_message.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateMessageActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002"},
                        {"id":"22","user_id":"7","name":"赵六","mobile":"13900000003"}],
            "works":[{"id":"101","user_id":"7","title":"春季招生","status":2},{"id":"102","user_id":"7","title":"草稿","status":0}],
            "send_records":[
             {"id":"31","user_id":"7","contacts_id":"21,22","name":"李四,赵六","content":"周末见","works_id":"101","created_at":1700000000},
             {"id":"32","user_id":"7","contacts_id":"21","name":"李四","content":"旧作品","works_id":"109","created_at":1700000100}]"""
        )
    }

    private fun open(intent: Intent = Intent()) =
        Robolectric.buildActivity(CreateMessageActivity::class.java, intent).setup().get()

    /** Taps [view], answers the screen it started with [data] and returns that screen's intent. */
    private fun pick(activity: Activity, view: View, data: Intent): Intent {
        // The click must start an activity for result; otherwise nextStartedActivityForResult is
        // null and the next line fails.
        view.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return started.intent
    }

    @Test
    fun receiversWorkAndTemplateArePickedThenTheMessageIsSent() {
        val a = open()
        val contacts = arrayListOf(ContactModel("李四", "13900000002", "21"), ContactModel("赵六", "13900000003", "22"))
        val toContacts = pick(a, a.llchooseContact, Intent().putExtra("data", contacts))
        assertEquals(SelectMessageReceiverActivity::class.java.name, toContacts.component!!.className)
        // The label counts the returned contacts: two models give 已选择2人.
        assertEquals("已选择2人", a.tvShowContacts.text.toString())

        val work = ChooseWorkModel("", "2", "101", "春季招生", "http://w.cn/101")
        assertEquals(ChooseWorkActivity::class.java.name, pick(a, a.llChooseWork, Intent().putExtra("data", work)).component!!.className)
        assertEquals("春季招生", a.tvWorkName.text.toString())
        assertEquals("15/130", a.leftMsgCnt.text.toString())

        val template = Gson().fromJson("""{"template_id":"41","content":"欢迎光临"}""", TemplateListModel::class.java)
        val toTemplates = pick(a, a.findViewById(R.id.title_layout_tv_right), Intent().putExtra("templateId", "41").putExtra("data", template))
        assertEquals(MessageTemplateListActivity::class.java.name, toTemplates.component!!.className)
        // The template's content is shown after the 【运通通】 signature; the stored record's content
        // shows the signature is not sent.
        assertEquals("【运通通】欢迎光临", a.tvMessageEdit.text.toString())
        // The template raises the count from 15 to 19, that is by 4, the length of 欢迎光临.
        assertEquals("19/130", a.leftMsgCnt.text.toString())

        a.tvSend.performClick()
        AppTestSupport.idleUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("已发送", ShadowToast.getTextOfLatestToast())
        // A successful send also sends the refresh.message broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "cn.lansabex.hyt_android.refresh.message" })
        val sent = records()[0]
        assertEquals(listOf("欢迎光临", "101"), listOf(sent.content, sent.works_id))
        // Receiver ids are compared as a set, so their order in contacts_id does not matter.
        assertEquals(setOf("21", "22"), sent.contacts_id.split(",").toSet())
    }

    @Test
    fun sendingNeedsTextAndReceiversAndShowsTheServersRefusal() {
        val a = open()
        // Each empty check runs before any server call: missing text is reported first, then
        // missing receivers.
        a.tvSend.performClick()
        assertEquals("短信内容未填写", ShadowToast.getTextOfLatestToast())
        a.tvMessageEdit.setText("【运通通】你好")
        // unthrottle lets the next tap through at once.
        unthrottle()
        a.tvSend.performClick()
        assertEquals("未选择联系人，至少选择一位！", ShadowToast.getTextOfLatestToast())

        pick(a, a.llchooseContact, Intent().putExtra("data", arrayListOf(ContactModel("李四", "13900000002", "21"))))
        pick(a, a.llChooseWork, Intent().putExtra("data", ChooseWorkModel("", "0", "102", "草稿", "")))
        unthrottle()
        a.tvSend.performClick()
        // The server refuses the draft work and its message shows as a toast; the screen stays
        // open, no result is set, and the record count stays at the seeded 2.
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "该作品未发布" }
        assertFalse(a.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(2, records().size)
    }

    @Test
    fun aRecordFillsTheFormAndItsWorkIsKeptUnlessGone() {
        // records() lists 32 before 31, so gone is the record for work 109 and kept is the one for
        // 101.
        val (gone, kept) = records()
        val a = open(Intent().putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, kept))
        assertEquals("已选择2人", a.tvShowContacts.text.toString())
        assertEquals("【运通通】周末见", a.tvMessageEdit.text.toString())
        assertEquals("春季招生", a.tvWorkName.text.toString())
        a.llchooseContact.performClick()
        // The record's contacts_id goes to the receiver screen unchanged, as ids.
        assertEquals("21,22", shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("ids"))
        a.tvSend.performClick()
        AppTestSupport.idleUntil { a.isFinishing }
        assertEquals(listOf("周末见", "101"), records()[0].let { listOf(it.content, it.works_id) })

        val b = open(Intent().putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, gone))
        // Work 109 is not among the user's works, so opening shows 该作品已被删除 and leaves the work
        // name empty while keeping the text.
        assertEquals("该作品已被删除", ShadowToast.getTextOfLatestToast())
        assertEquals("", b.tvWorkName.text.toString())
        b.tvSend.performClick()
        AppTestSupport.idleUntil { b.isFinishing }
        // The message from that record goes out with an empty works_id.
        assertEquals(listOf("旧作品", ""), records()[0].let { listOf(it.content, it.works_id) })
    }
}
