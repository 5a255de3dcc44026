/*
 * Exercises the SMS records page of MainActivity against a seeded server: setUp signs in with one
 * contact and two send records, and every test first calls openMessageTab, which builds
 * MainActivity, taps tab 3 and waits for the list. Tests then drive rows, the confirm dialog and
 * other activities, and wait on the main looper with AppTestSupport.idleUntil. The page's items
 * list is the state most assertions read. Robolectric only records the activities that are
 * started, so tests that need a second screen build it from the recorded intent and pass its
 * result back to main by hand.
 */
package cn.lansabex.hyt_android.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.message.CreateMessageActivity
import cn.lansabex.hyt_android.ui.message.MessageDetailsActivity
import kotlinx.android.synthetic.main.activity_create_message.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The SMS records tab (MainActivity page 3): list, details, delete, compose, status polling, search. */
@RunWith(RobolectricTestRunner::class)
class FragmentMessageTest {

    @Before
    fun setUp() {
        // Record 32 carries status "3" and a created_at 100 seconds later than record 31. That
        // drives both the newest-first order and the failed label checked below. send_delay_ms
        // keeps a new send reported as sending for 4000 ms.
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002"}],
            "send_records":[
             {"id":"31","user_id":"7","contacts_id":"21","name":"李四","mobile":"13900000002","content":"周末见","created_at":1700000000},
             {"id":"32","user_id":"7","contacts_id":"21","name":"王五","mobile":"0571","content":"开业","status":"3","created_at":1700000100}],
            "send_delay_ms":4000"""
        )
    }

    /**
     * Assigned only in openMessageTab and read later through shadowOf(main) to see started
     * activities, so each test must open the tab before touching it.
     */
    private lateinit var main: MainActivity

    /** Opens the main screen and taps the 消息 tab; returns the page's list once it has loaded. */
    private fun openMessageTab(): FragmentMessage {
        // setup() drives the activity through create, start and resume, so the tab bar and
        // fragments exist before the click.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Position 3 is the same index in the tab bar and in main.fragments.
        main.mainTabBarView.getBottomItem(3).performClick()
        val page = main.fragments[3] as FragmentMessage
        // Non-empty items alone is not enough: the wait also lasts until AppTestSupport.settled
        // reports the decor view settled, so that later taps and reloads do not land while the
        // list is still moving.
        AppTestSupport.idleUntil { page.items.isNotEmpty() && AppTestSupport.settled(main.window.decorView) }
        return page
    }

    /**
     * Resolves adapter position i of messageRecycler through AppTestSupport.row, so row 0 is the
     * newest record.
     */
    private fun row(page: FragmentMessage, i: Int) = AppTestSupport.row(page.requireView().findViewById(R.id.messageRecycler), i)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsNewestFirstAndATapOpensTheDetails() {
        val page = openMessageTab()
        // 32 comes first because 1700000100 is later than 1700000000.
        assertEquals(listOf("32", "31"), page.items.map { it.record_id })
        val failed = row(page, 0)
        assertEquals("王五", text(failed, R.id.tvMessageTo))
        // The status "3" of record 32 is shown as the failure text. Record 31 has no status, so
        // its label is empty.
        assertEquals("发送失败", text(failed, R.id.tvMsgStatus))
        // The seeded content is "开业". The row shows it with the 【运通通】 prefix added.
        assertEquals("【运通通】开业", text(failed, R.id.messageContent))
        assertEquals("", text(row(page, 1), R.id.tvMsgStatus))

        row(page, 1).performClick()
        // nextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be read only once.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MessageDetailsActivity::class.java.name, next.component!!.className)
        // The details screen gets the record as a Serializable under "data". Row 1 is record 31.
        assertEquals("31", (next.getSerializableExtra("data") as MessageRecordModel).record_id)
    }

    @Test
    fun longPressConfirmDeletesTheRecord() {
        val page = openMessageTab()
        row(page, 0).performLongClick()
        // dialogSure is the confirm button of the long-press dialog. Clicking it sends the delete
        // request.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogSure).performClick()
        // Waits through the server round trip until the deleted row has left items.
        AppTestSupport.idleUntil { page.items.size == 1 }

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("31", page.items[0].record_id)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // with the last one gone, the empty view tells there are none
        row(page, 0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogSure).performClick()
        // The emptyLayout visibility is checked as well, because the adapter shows the empty view
        // only after the list has been cleared.
        AppTestSupport.idleUntil { page.items.isEmpty() && page.adapter!!.emptyLayout!!.visibility == View.VISIBLE }
        assertEquals("呀~您还没发过短信呐！", text(page.adapter!!.emptyLayout!!, R.id.tvEmptyTop))
    }

    @Test
    fun plusComposesAndTheSendingRowIsPolledUntilSent() {
        val page = openMessageTab()
        // ivAdd starts CreateMessageActivity for a result, which is why the intent is read from
        // nextStartedActivityForResult.
        page.requireView().findViewById<View>(R.id.ivAdd).performClick()
        val compose = shadowOf(main).nextStartedActivityForResult
        assertEquals(CreateMessageActivity::class.java.name, compose.intent.component!!.className)

        // The recorded intent is built into a real activity, since Robolectric does not launch it.
        val create = Robolectric.buildActivity(CreateMessageActivity::class.java, compose.intent).setup().get()
        create.tvMessageEdit.setText("【运通通】明天开课")
        // Stands in for the contact chooser's reply: a list of ContactModel under "data", holding
        // contact 21.
        val picked = Intent().putExtra("data", arrayListOf(ContactModel("李四", "13900000002", "21")))
        create.llchooseContact.performClick()
        // The llchooseContact click must come first, so that there is a started-for-result intent
        // for receiveResult to answer with RESULT_OK.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        create.tvSend.performClick()
        AppTestSupport.idleUntil { create.isFinishing }
        // Forwards the compose screen's result code and intent to main, which is what makes the
        // list reload.
        shadowOf(main).receiveResult(compose.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)

        // Three items: the two seeded records plus the new send, which sorts first.
        AppTestSupport.idleUntil { page.items.size == 3 }
        assertEquals("发送中...", text(row(page, 0), R.id.tvMsgStatus))
        // the stand-in says "sending" for 4 s after the send; the polls, 3 s apart on the looper's clock, go on until it is sent
        AppTestSupport.idleUntil(20_000) { page.items[0].status == "发送成功" }
        assertEquals("", text(row(page, 0), R.id.tvMsgStatus))
    }

    @Test
    fun searchIconSearchesTheRecordsByMobile() {
        val page = openMessageTab()
        val icon = page.requireView().findViewById<View>(R.id.ivSearchMessage)
        assertTrue(icon.isShown)
        icon.performClick()
        val next = shadowOf(main).nextStartedActivity
        // The "from" extra tells SearchActivity which kind of list to search.
        assertEquals(SearchActivity.FROM_MESSAGE, next.getStringExtra("from"))

        val search = Robolectric.buildActivity(SearchActivity::class.java, next).setup().get()
        search.etSearch.setText("0571")
        search.tvSearch.performClick()
        // Idling lets the fragment transaction commit before findFragmentById is called.
        shadowOf(Looper.getMainLooper()).idle()
        val found = search.supportFragmentManager.findFragmentById(R.id.searchContainer) as FragmentMessage
        AppTestSupport.idleUntil { found.items.isNotEmpty() }
        // Only record 32 has mobile 0571.
        assertEquals(listOf("32"), found.items.map { it.record_id })

        // the main list's status polls reach the search results too
        search.sendBroadcast(Intent("cn.lansabex.hyt.newmsg.status").putExtra("dataList", arrayListOf(FragmentMessage.MsgStatus("1", "发送成功", "32"))))
        // Idling delivers the broadcast on the main looper before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("发送成功", found.items[0].status)
    }
}
