/*
 * Drives the notice list screen under Robolectric against seeded data: one published work with two
 * form submissions, plus two system notices for user 7. Each test opens the screen through open(),
 * which waits until the list holds the expected number of rows. It then acts on rows found by
 * row() and checks the unread dots through dots(). Read state is checked twice: first on the row's
 * dot and count, then by reopening the screen so the counts come back from the server again.
 */
package cn.lansabex.hyt_android.ui.me

import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.work.SheetDataActivity
import kotlinx.android.synthetic.main.activity_notify_message.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 我的消息: form and system notices, opening and reading one, reading all, deleting one. */
@RunWith(RobolectricTestRunner::class)
class NotifyMessageActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","status":2}],
            "submissions":[{"works_id":"101","created_at":1700000100,"content":{"name":"张三"}},
             {"works_id":"101","created_at":1700000200,"content":{"name":"李四"}}],
            "notices":[{"id":"51","user_id":"7","content":"版本更新","created_at":1700000300},
             {"id":"52","user_id":"7","content":"欢迎使用","created_at":1700000000}]"""
        )
    }

    /**
     * size defaults to 3 because the seeded data yields two system notices plus one form notice
     * for work 101; after a deletion callers pass 2. The idleUntil wait keeps the test from
     * reading dataList before the load returns.
     */
    private fun open(size: Int = 3): NotifyMessageActivity {
        val page = Robolectric.buildActivity(NotifyMessageActivity::class.java).setup().get()
        AppTestSupport.idleUntil { page.dataList.size == size }
        return page
    }

    private fun row(page: NotifyMessageActivity, i: Int) = AppTestSupport.row(page.notifyMessageRecycler, i)

    /**
     * Reads the dot visibility of the first three rows, so at least three rows must exist; isShown
     * is false when the dot or any parent is hidden.
     */
    private fun dots(page: NotifyMessageActivity) = (0 until 3).map { row(page, it).findViewById<View>(R.id.itemTvDot).isShown }

    @Test
    fun aFormNoticeOpensTheWorksFormDataAndASystemNoticeIsRead() {
        val page = open()
        // The order is consistent with newest first by created_at: notice 51 at 1700000300, the
        // form notice whose latest submission is at 1700000200, then notice 52 at 1700000000.
        assertEquals(listOf("系统通知", "表单通知", "系统通知"), page.dataList.map { it.type_str })
        // The count 2 is the number of submissions whose works_id is 101.
        assertEquals("您的作品《春游》收到2条表单数据", row(page, 1).findViewById<TextView>(R.id.itemTvContent).text)
        assertEquals(listOf(true, true, true), dots(page))
        assertTrue(page.title_layout_tv_right.isShown)

        // Tapping the form notice starts SheetDataActivity for work 101 and clears its dot at
        // once, without waiting for a server reply.
        row(page, 1).performClick()
        val sheet = shadowOf(page).nextStartedActivity
        assertEquals(SheetDataActivity::class.java.name, sheet.component!!.className)
        assertEquals("101", sheet.getStringExtra(SheetDataActivity.EXTRA_ID))
        assertEquals(page.dataList[1].id, sheet.getStringExtra(SheetDataActivity.EXTRA_PUSH_ID))
        assertEquals(listOf(true, false, true), dots(page))

        // A system notice opens nothing; its read state goes to the server, so the test waits for
        // not_read_count to drop before checking the dots.
        row(page, 0).performClick()
        AppTestSupport.idleUntil { page.dataList[0].not_read_count == 0 }
        assertEquals(listOf(false, false, true), dots(page))
        assertNull(shadowOf(page).nextStartedActivity)
        // the server keeps that system notice read, and only that one
        assertEquals(listOf(0, 1), open().dataList.let { listOf(it[0].not_read_count, it[2].not_read_count) })
    }

    @Test
    fun readAllClearsEveryUnreadCount() {
        val page = open()
        page.title_layout_tv_right.performClick()
        AppTestSupport.idleUntil { page.dataList.all { it.not_read_count == 0 } }
        assertEquals(listOf(false, false, false), dots(page))
        // Reopening shows the read-all reached the server rather than only the local list.
        assertEquals(listOf(0, 0, 0), open().dataList.map { it.not_read_count })
    }

    @Test
    fun longPressConfirmDeletesTheNotice() {
        val page = open()
        row(page, 1).performLongClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.dialogSure).performClick()
        // The row is removed only after the server call returns, so the wait is on the list size.
        AppTestSupport.idleUntil { page.dataList.size == 2 }

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isShowing)
        // Reopening with size 2 confirms the form notice is gone on the server and the two system
        // notices remain in their order.
        assertEquals(listOf("51", "52"), open(2).dataList.map { it.id })
    }
}
