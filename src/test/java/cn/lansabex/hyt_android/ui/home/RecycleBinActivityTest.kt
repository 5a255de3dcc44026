/*
 * Checks RecycleBinActivity against works deleted one and two days ago, plus one work that was
 * never deleted. setUp waits until the three deleted works are listed and the refresh header has
 * settled. The tests restore, delete one row and batch-delete, each time waiting for dataList to
 * shrink and settle. They then check the server's bin and works lists directly through
 * AppTestSupport.api.
 */
package cn.lansabex.hyt_android.ui.home

import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.shownDialog
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.AppTestSupport.tipSure
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import org.json.JSONArray
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import cn.lansabex.hyt_android.ui.*
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class RecycleBinActivityTest {
    private lateinit var bin: RecycleBinActivity

    @Before
    fun setUp() {
        // Seconds since the epoch, one day back. Works 101 and 102 were deleted then, 103 a day
        // earlier, and 104 has no deleted_at, so it is not in the bin.
        val day = System.currentTimeMillis() / 1000 - 86400
        signedIn(
            """"works":[{"id":"101","user_id":"7","deleted_at":$day},{"id":"102","user_id":"7","deleted_at":$day},
                        {"id":"103","user_id":"7","deleted_at":${day - 86400}},{"id":"104","user_id":"7"}]"""
        )
        // as the works tab's bin icon opens it
        bin = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        // Three rows: 101, 102 and 103.
        AppTestSupport.idleUntil { bin.dataList.size == 3 && settled() }
    }

    /** The list's refresh header has settled: a reload asked for while it moves is dropped. */
    private fun settled() = AppTestSupport.settled(bin.window.decorView)

    // Looks the row up by id, so the tests do not depend on the order in which the bin lists
    // works.
    private fun row(id: String) = AppTestSupport.row(bin.recyclerView!!, bin.dataList.indexOfFirst { it.id == id })

    // Sorting makes the comparison independent of the server's order.
    private fun ids(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it).getString("id") }.sorted()

    // Reads page 1 of the bin from the server, not from the screen.
    private fun binIds() = ids(api("myWorksRecycleBin", "page" to "1").getJSONArray("result"))

    @Test
    fun rowsShowTheDaysLeftAndRestoreBringsTheWorkBack() {
        // A work deleted one day ago shows 29 days left, and one deleted two days ago shows 28.
        assertEquals("剩余保存时间:29天", row("101").findViewById<TextView>(R.id.tvLeftTime).text)
        assertEquals("剩余保存时间:28天", row("103").findViewById<TextView>(R.id.tvLeftTime).text)

        row("102").findViewById<View>(R.id.tvReBack).performClick()
        AppTestSupport.idleUntil { bin.dataList.size == 2 && settled() }
        assertEquals("放回成功", ShadowToast.getTextOfLatestToast())
        // The restore sends the reback broadcast, which other screens can listen for.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "cn.lansabex.hyt_android.reback" })
        // The works list now holds the restored 102 and 104, which was never deleted.
        assertEquals(listOf("102", "104"), ids(api("myWorks", "page" to "1").getJSONArray("result")))
    }

    @Test
    fun deleteOnARowRemovesItForGood() {
        row("101").findViewById<View>(R.id.tvDelete).performClick()
        // tipSure confirms the tip dialog that asks before a permanent delete.
        tipSure()
        AppTestSupport.idleUntil { bin.dataList.size == 2 && settled() }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("102", "103"), binIds())
    }

    @Test
    fun batchDeleteRemovesTheSelectedWorks() {
        val right = bin.findViewById<TextView>(R.id.title_layout_tv_right)
        val delete = bin.findViewById<TextView>(R.id.tvDeleteRecycle)
        // The right title button switches batch mode on and reads "取消" while it is on.
        right.performClick()
        assertEquals("取消", right.text)
        delete.performClick()
        // Deleting with nothing selected only shows a toast.
        assertEquals("请选择作品", ShadowToast.getTextOfLatestToast())

        row("101").performClick()
        row("103").performClick()
        // The delete label counts the selected rows: two here.
        assertEquals("彻底删除(2)", delete.text)
        delete.performClick()
        tipSure()
        AppTestSupport.idleUntil { bin.dataList.size == 1 && settled() }
        assertEquals(listOf("102"), binIds())
        // After the batch delete, batch mode ends and the title button returns to "批量删除".
        assertEquals("批量删除", right.text)

        right.performClick()
        // Select-all picks the one remaining work, 102.
        bin.findViewById<View>(R.id.itemIvSelectAll).performClick()
        delete.performClick()
        tipSure()
        AppTestSupport.idleUntil { bin.dataList.isEmpty() && settled() }
        assertEquals(emptyList<String>(), binIds())
        // Once the bin is empty, both the title button and the bottom delete bar are hidden.
        assertEquals(View.GONE, right.visibility)
        assertEquals(View.GONE, bin.findViewById<View>(R.id.llBottomDelete).visibility)
    }

    @Test
    fun tappingARowPreviewsTheWorkWithoutItsButton() {
        row("101").performClick()
        val preview = shownDialog<TemplatePreviewDialog>()
        assertEquals("101", preview.workId)
        // Works opened from the bin get the preview with its use button collapsed to height 0.
        assertEquals(0, preview.findViewById<View>(R.id.tvUseTemplate).layoutParams.height)
    }
}
