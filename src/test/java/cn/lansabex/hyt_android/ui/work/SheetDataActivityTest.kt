/*
 * Tests a work's form submission screen. It covers the SmartTable of submissions, the right title
 * button that opens a popup menu (or cancels delete mode), and the screens that menu starts. setUp
 * gives work 101 three submissions and work 102 none. open builds the screen for a work id and
 * waits until the title shows text or the empty view is visible. menu taps the title and then an
 * item in the latest popup window.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.me.ImportWorkContactActivity
import com.bin.david.form.core.SmartTable
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class SheetDataActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: SheetDataActivity

    @Before
    fun setUp() {
        // created_at values 1 to 3 fix the order the table shows, newest first. Only the first
        // submission has a mobile.
        signedIn(
            """"works":[{"id":"101","user_id":"7"},{"id":"102","user_id":"7"}],
               "submissions":[{"works_id":"101","created_at":1,"content":{"name":"李四","mobile":"139"}},
                   {"works_id":"101","created_at":2,"content":{"name":"王五"}},{"works_id":"101","created_at":3,"content":{"name":"赵六"}}]"""
        )
    }

    private fun open(work: String) {
        // as a works row's form count opens it
        val intent = Intent(app, SheetDataActivity::class.java).putExtra("extra_id", work)
        screen = Robolectric.buildActivity(SheetDataActivity::class.java, intent).setup().get()
        // Waiting on either outcome lets open also finish for a work with no submissions, where
        // the title stays blank.
        AppTestSupport.idleUntil { right().text.isNotEmpty() || screen.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }

    private fun right() = screen.findViewById<TextView>(R.id.title_layout_tv_right)

    // The table data holds the columns, and each column's datas are that column's cells from top
    // to bottom.
    private fun table() = screen.findViewById<SmartTable<SheetDataActivity.SheetModel>>(R.id.sheetTable).tableData

    private fun columns() = table().columns

    private fun menu(item: Int) {
        unthrottle()
        right().performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun showsTheSubmissionsAndMarksThemRead() {
        open("101")
        assertEquals("设置", right().text)
        assertEquals(listOf("序号", "姓名", "手机号", "提交时间"), columns().map { it.columnName })
        // The names read 赵六, 王五, 李四, the reverse of created_at 1, 2, 3.
        assertEquals(listOf("赵六", "王五", "李四"), columns()[1].datas.map { it.title })
        // Opening sends a reback broadcast that carries the work id under "wid". Afterwards,
        // formIsRead for the work as read from myWorks is false.
        assertEquals("101", shadowOf(app).broadcastIntents.last { it.action == "cn.lansabex.hyt_android.reback" }.getStringExtra("wid"))
        assertFalse(api("myWorks", "page" to "1").getJSONArray("result").getJSONObject(0).getBoolean("formIsRead"))

        screen.findViewById<View>(R.id.ivRoute).performClick()
        // The rotate icon requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
    }

    @Test
    fun deleteModeDeletesTheTickedRows() {
        open("101")
        menu(R.id.tvDelForm)
        // In delete mode the title reads 取消, and tapping it leaves delete mode with the delete
        // button hidden.
        assertEquals("取消", right().text)
        unthrottle()
        right().performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnDel).visibility)
        menu(R.id.tvDelForm)
        // Back in delete mode, the first column becomes the 全选 check column, and deleting with
        // nothing ticked only shows a toast.
        assertEquals("全选", columns()[0].columnName)
        val del = screen.findViewById<View>(R.id.btnDel)
        del.performClick()
        assertEquals("请选择要删除的表单项", ShadowToast.getTextOfLatestToast())

        val checks = columns()[0]
        // Clicking row 1 of the check column ticks 王五, the second newest submission.
        table().onItemClickListener.onClick(checks, "", checks.datas[1], 0, 1)
        del.performClick()
        // The test waits for both the success toast and two remaining rows. The rows keep
        // newest-first order, and delete mode ends.
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "删除成功" && columns()[1].datas.size == 2 }
        assertEquals(listOf("赵六", "李四"), columns()[1].datas.map { it.title })
        assertEquals("设置", right().text)
        assertEquals(View.GONE, del.visibility)
    }

    @Test
    fun menuOpensTheReminderSwitchAndTheContactImport() {
        open("101")
        menu(R.id.tvAddContactForm)
        // The contact import screen is started with the work id under workId.
        val import = shadowOf(screen).nextStartedActivity
        assertEquals(ImportWorkContactActivity::class.java.name, import.component!!.className)
        assertEquals("101", import.getStringExtra("workId"))
        menu(R.id.tvFormRemind)
        val remind = Robolectric.buildActivity(SheetDataRemindActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val switch = remind.findViewById<ImageView>(R.id.ivSwitchNotify)
        // Work 101's reminder starts on. One tap turns it off and shows 修改成功, after which the API
        // reports form_notify false.
        AppTestSupport.idleUntil { shadowOf(switch.drawable).createdFromResId == R.mipmap.ic_bottom_switch_on }

        switch.performClick()
        AppTestSupport.idleUntil { shadowOf(switch.drawable).createdFromResId == R.mipmap.ic_bottom_switch_off }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertFalse(api("getFormNotifyState", "works_id" to "101").getBoolean("form_notify"))
    }

    @Test
    fun aWorkWithoutSubmissionsShowsTheEmptyView() {
        // With no submissions the empty view shows and the title button stays blank.
        open("102")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(right().text.isEmpty())
    }
}
