/*
 * Covers the template picker: MessageTemplateListActivity hosts MsgTemplateFragment, whose rows
 * open MessageTemplateActivity, and the title bar leads to search and to a new-template form.
 * open() keeps the host in a field for searchIcon() and the tests, and waits until the fragment
 * has items and the view has settled. useTemplate() plays the whole pick: tap a row, build the
 * template page from the started intent, tap 立即使用 and hand that page's result back to whichever
 * activity started it. Results then travel up, either from the template page to the host or from
 * the template page to search and then to the host.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.TemplateListModel
import cn.lansabex.hyt_android.ui.SearchActivity
import kotlinx.android.synthetic.main.activity_message_create_template.*
import kotlinx.android.synthetic.main.activity_message_template.*
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The template picker (host + MsgTemplateFragment), the template's page and the search through SearchActivity. */
@RunWith(RobolectricTestRunner::class)
class MessageTemplateListActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"msg_templates":[{"id":"41","user_id":"7","title":"开业","content":"欢迎光临","created_at":1700000000},
                             {"id":"42","user_id":"7","title":"促销","content":"全场八折","created_at":1700000100}]"""
        )
    }

    /**
     * Set by open(), so any test that touches host must call open() first.
     */
    private lateinit var host: MessageTemplateListActivity

    /** Opens the picker as CreateMessageActivity does and waits for its list. */
    private fun open(): MsgTemplateFragment {
        host = Robolectric.buildActivity(MessageTemplateListActivity::class.java).setup().get()
        val list = host.fragment!!
        // a reload asked for while the refresh header still moves is dropped
        AppTestSupport.idleUntil { list.items.isNotEmpty() && AppTestSupport.settled(host.window.decorView) }
        return list
    }

    private fun row(list: MsgTemplateFragment, i: Int) = AppTestSupport.row(list.requireView().findViewById<RecyclerView>(R.id.messageTemplateRecycler), i)

    private fun searchIcon() = host.findViewById<View>(R.id.title_layout_iv_right_1)

    /** Taps row [i], and "立即使用" on the template page it opened from [from]; returns that page's answer. */
    private fun useTemplate(from: Activity, list: MsgTemplateFragment, i: Int): Intent {
        row(list, i).performClick()
        val started = shadowOf(from).nextStartedActivityForResult
        // The row must start the template page with request code 290, whether the list sits in the
        // host or in search.
        assertEquals(290, started.requestCode)
        val page = Robolectric.buildActivity(MessageTemplateActivity::class.java, started.intent).setup().get()
        // The page shows the 【运通通】 signature before the template's content.
        assertEquals("【运通通】" + list.items[i].content, page.tvTemplateContent.text.toString())
        page.tvUserNow.performClick()
        // The answer goes back with the page's own result code, so the caller sees exactly what
        // the page set.
        return shadowOf(page).resultIntent.also { shadowOf(from).receiveResult(started.intent, shadowOf(page).resultCode, it) }
    }

    @Test
    fun aTemplateIsChosenThroughItsPage() {
        val list = open()
        assertEquals(View.VISIBLE, searchIcon().visibility)
        val first = row(list, 0)
        // Row 0 is 促销 (created 1700000100), ahead of 开业 (1700000000), so newer templates come
        // first.
        assertEquals("促销", first.findViewById<TextView>(R.id.messageTitle).text.toString())
        assertEquals("【运通通】全场八折", first.findViewById<TextView>(R.id.messageContent).text.toString())

        // Using a template makes the host finish with RESULT_OK, the template id and the full
        // model.
        useTemplate(host, list, 0)
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertEquals("42", shadowOf(host).resultIntent.getStringExtra("templateId"))
        assertEquals("全场八折", (shadowOf(host).resultIntent.getSerializableExtra("data") as TemplateListModel).content)
    }

    @Test
    fun longPressDeletesAndTheLastOneGoneHidesTheSearch() {
        val list = open()
        // left is the count expected after each delete, 1 and then 0; each pass deletes the top
        // row.
        for (left in listOf(1, 0)) {
            row(list, 0).performLongClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogSure).performClick()
            // Waits until both the local list and the server's num agree, so the next long press
            // acts on a reloaded list.
            AppTestSupport.idleUntil { list.items.size == left && api("msgTemplateList").getInt("num") == left }
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        }
        // With no templates left, the search icon is hidden and the adapter's empty layout shows.
        AppTestSupport.idleUntil { searchIcon().visibility == View.GONE }
        assertEquals(View.VISIBLE, list.adapter!!.emptyLayout!!.visibility)
    }

    @Test
    fun theAddIconCreatesATemplateAndTheListReloads() {
        val list = open()
        host.findViewById<View>(R.id.title_layout_iv_right).performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(MessageCreateTemplateActivity::class.java.name, started.intent.component!!.className)

        val create = Robolectric.buildActivity(MessageCreateTemplateActivity::class.java, started.intent).setup().get()
        create.etTemplateName.setText("国庆")
        create.etTemplateContent.setText("【运通通】国庆放假")
        create.tvAddTemplate.performClick()
        AppTestSupport.idleUntil { create.isFinishing }
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast())
        // The host reloads on this result even though the data intent is null, so only the result
        // code is needed.
        shadowOf(host).receiveResult(started.intent, shadowOf(create).resultCode, null)
        AppTestSupport.idleUntil { list.items.size == 3 }
        // The new template appears at index 0, newest first.
        assertEquals(listOf("国庆", "国庆放假"), list.items[0].let { listOf(it.title, it.content) })
    }

    @Test
    fun theSearchFindsByTitleAndItsChoiceIsPassedOn() {
        open()
        searchIcon().performClick()
        val toSearch = shadowOf(host).nextStartedActivityForResult
        // With from set to FROM_MESSAGE_TEMPLATE, the search screen shows a MsgTemplateFragment in
        // searchContainer.
        assertEquals(SearchActivity.FROM_MESSAGE_TEMPLATE, toSearch.intent.getStringExtra("from"))

        val search = Robolectric.buildActivity(SearchActivity::class.java, toSearch.intent).setup().get()
        search.etSearch.setText("开")
        search.tvSearch.performClick()
        // Drains the looper so the fragment transaction has run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val found = search.supportFragmentManager.findFragmentById(R.id.searchContainer) as MsgTemplateFragment
        AppTestSupport.idleUntil { found.items.isNotEmpty() }
        // Only 开业 contains 开, so the title search returns template 41.
        assertEquals(listOf("41"), found.items.map { it.template_id })

        useTemplate(search, found, 0)
        assertTrue(search.isFinishing)
        // The search screen's result is forwarded by hand, and the host finishes and passes
        // template 41 on.
        shadowOf(host).receiveResult(toSearch.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertTrue(host.isFinishing)
        assertEquals("41", shadowOf(host).resultIntent.getStringExtra("templateId"))
    }
}
