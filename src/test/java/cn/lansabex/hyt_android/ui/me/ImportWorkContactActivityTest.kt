/*
 * Tests importing contacts from the form submissions of the user's works. Submissions for work 101
 * carry names and phone numbers, while the one for 102 holds only a note, so 102 is never offered.
 * The main test goes from the works list to ImportWorkContactActivity, checks entries across two
 * submissions and imports them, then checks the contacts list and that a second visit offers
 * nothing. The second test covers the help dialog and an import with nothing checked.
 */
package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import kotlinx.android.synthetic.main.activity_import_work_contact.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** 作品联系人: choose a work, pick the names and numbers its form collected, import them. */
@RunWith(RobolectricTestRunner::class)
class ImportWorkContactActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","status":2},{"id":"102","user_id":"7","title":"留言","status":2}],
            "submissions":[{"works_id":"101","created_at":1700000000,"content":{"name":"张三","mobile":"13800138000"}},
             {"works_id":"101","created_at":1700000100,"content":{"name":"李四","phone":"13900000002","name_2":"小李","mobile_2":"12345"}},
             {"works_id":"102","content":{"note":"你好"}}]"""
        )
    }

    /** Entry [j] (names first, then numbers) of form group [group]. */
    private fun entry(page: ImportWorkContactActivity, group: Int, j: Int): View {
        // Group rows sit one past their index in the outer list, after its header, and each one
        // holds its own inner RecyclerView, childRecycler.
        val inner = AppTestSupport.row(page.importContactRecycler, group + 1).findViewById<RecyclerView>(R.id.childRecycler)
        return AppTestSupport.row(inner, j)
    }

    @Test
    fun pickedFormContactsOfAWorkAreImported() {
        val works = Robolectric.buildActivity(ImportContactByWorksActivity::class.java).setup().get()
        AppTestSupport.idleUntil { works.dataList.isNotEmpty() }
        assertEquals(listOf("春游"), works.dataList.map { it.works_name })
        val row = AppTestSupport.row(works.recyclerView!!, 0)
        assertEquals("未导入：2", row.findViewById<TextView>(R.id.tvWorkContactNumber).text)
        row.performClick()
        val open = shadowOf(works).nextStartedActivityForResult
        assertEquals(35, open.requestCode)
        assertEquals("101", open.intent.getStringExtra("workId"))

        val page = Robolectric.buildActivity(ImportWorkContactActivity::class.java, open.intent).setup().get()
        AppTestSupport.idleUntil { page.contactModeList.size == 2 }
        // Group 0 is the newer submission (created_at 1700000100). Its entries are two names
        // followed by 13900000002 and 12345, so index 1 is its second name and index 3 is its
        // second number.
        val newest = entry(page, 0, 1)
        assertEquals("姓名" to "小李", newest.findViewById<TextView>(R.id.childTitle).text to newest.findViewById<TextView>(R.id.childValue).text)
        assertEquals("电话", entry(page, 0, 3).findViewById<TextView>(R.id.childTitle).text)

        page.clCheckAll.performClick()
        // Six entries in all: three names and three numbers across the two submissions.
        assertEquals("确定(6)", page.tvSure.text)
        entry(page, 0, 1).performClick()
        // Unchecking the second name of group 0 leaves five.
        assertEquals("确定(5)", page.tvSure.text)
        page.tvSure.performClick()
        AppTestSupport.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogTvTitle)?.text?.startsWith("成功") == true }
        val result = ShadowDialog.getLatestDialog()
        // Two contacts are imported, one from each submission. The still-checked number 12345 is
        // reported as invalid rather than imported.
        assertEquals("成功导入2个联系人\n1个号码无效", result.findViewById<TextView>(R.id.dialogTvTitle).text)
        result.findViewById<View>(R.id.dialogSure).performClick()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        shadowOf(works).receiveResult(open.intent, Activity.RESULT_OK, null)
        // The works screen finishes when it gets the OK result.
        assertTrue(works.isFinishing)

        val list = Robolectric.buildActivity(ContactActivity::class.java).setup().get().searchFragment!!
        AppTestSupport.idleUntil { list.items.size == 2 }
        assertEquals(setOf("李四" to "13900000002", "张三" to "13800138000"), list.items.map { it.name to it.mobile }.toSet())

        // imported entries are not offered again
        val again = Robolectric.buildActivity(ImportWorkContactActivity::class.java, open.intent).setup().get()
        // With no groups left, the confirm button is hidden.
        AppTestSupport.idleUntil { !again.tvSure.isShown }
        assertTrue(again.contactModeList.isEmpty())
    }

    @Test
    fun helpExplainsTheImportAndNothingCheckedImportsNothing() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImportWorkContactActivity::class.java)
            .putExtra("workId", "101").putExtra("type", "works")
        val act = Robolectric.buildActivity(ImportWorkContactActivity::class.java, intent).setup().get()
        AppTestSupport.idleUntil { act.contactModeList.size == 2 }
        act.title_layout_tv_right.performClick()
        val help = ShadowDialog.getLatestDialog()
        assertEquals("温馨提示", help.findViewById<TextView>(R.id.dialogTvTip).text)
        help.findViewById<View>(R.id.dialogSure).performClick()
        assertFalse(help.isShowing)

        act.tvSure.performClick()
        // With no entry checked, the import stops at a toast and the page stays open.
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast())
        assertFalse(act.isFinishing)
    }
}
