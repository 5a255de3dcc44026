/*
 * Tests the picker that lists the user's works for attaching one to a message. The seeded works
 * have status 2, 0 and 1, and only 101 and 103 are listed, so the status-0 draft is left out.
 * open() passes the current choice under data and waits until rows exist and the view tree has
 * settled. confirm() taps the title's right button and reads back the chosen ChooseWorkModel, or
 * null when none is ticked.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ChooseWorkModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseWorkActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春季招生","status":2},{"id":"102","user_id":"7","title":"草稿","status":0},
                     {"id":"103","user_id":"7","title":"秋季招生","status":1}]"""
        )
    }

    /** Opens the picker as CreateMessageActivity does, with its current work (or null) under "data". */
    private fun open(current: ChooseWorkModel?): ChooseWorkActivity {
        val a = Robolectric.buildActivity(ChooseWorkActivity::class.java, Intent().putExtra("data", current)).setup().get()
        // Rows are tapped right after this returns, so both the data and the view tree must be
        // ready.
        AppTestSupport.idleUntil { a.dataList.isNotEmpty() && AppTestSupport.settled(a.window.decorView) }
        return a
    }

    /**
     * Finds the row by works_id so the test does not depend on list order; an absent id gives
     * index -1.
     */
    private fun row(a: ChooseWorkActivity, id: String) =
        AppTestSupport.row(a.recyclerView!!, a.dataList.indexOfFirst { it.works_id == id })

    private fun confirm(a: ChooseWorkActivity): ChooseWorkModel? {
        a.findViewById<View>(R.id.title_layout_tv_right).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        return shadowOf(a).resultIntent.getSerializableExtra("data") as ChooseWorkModel?
    }

    @Test
    fun publishedWorksAreListedWithTheCurrentTickedAndAnotherCanBeChosen() {
        val a = open(ChooseWorkModel("", "2", "101", "春季招生", ""))
        assertEquals(setOf("101", "103"), a.dataList.map { it.works_id }.toSet())
        assertEquals(View.VISIBLE, row(a, "101").findViewById<View>(R.id.ivCheckStatus).visibility)

        // The current work arrives ticked, and tapping another moves the single tick to it.
        row(a, "103").performClick()
        assertEquals(listOf("103"), a.dataList.filter { it.isChecked }.map { it.works_id })
        val chosen = confirm(a)!!
        assertEquals("秋季招生", chosen.works_name)
        // The preview URL is workPreviewUrl followed by the id and &status=2, here 103&status=2.
        assertEquals(ApiUrls.workPreviewUrl + "103&status=2", chosen.works_url)
    }

    @Test
    fun tappingTheTickedWorkClearsTheChoiceAndSearchFiltersByName() {
        val a = open(null)
        // Action id 3 is the IME search action, so this runs the search the keyboard button would.
        a.findViewById<EditText>(R.id.etSearch).apply { setText("秋") }.onEditorAction(3)
        AppTestSupport.idleUntil { a.dataList.size == 1 }
        assertEquals("103", a.dataList[0].works_id)
        row(a, "103").performClick()
        // Without unthrottle the second tap would be ignored; the two taps tick and then untick
        // 103, leaving no choice.
        unthrottle()
        row(a, "103").performClick()
        assertNull(confirm(a))
    }
}

