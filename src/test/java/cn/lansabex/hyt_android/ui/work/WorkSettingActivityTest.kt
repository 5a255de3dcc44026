/*
 * Robolectric tests for the works settings screen. setUp seeds one signed-in user's work, reads it
 * back through the myWorks API as a ContentBean and opens the screen with it, as the works list
 * does. The first test checks that the seeded values show, changes some of them, saves, and
 * compares the toast, the result intent and the stored record. The second test checks the refusals
 * of the title-bar done button, then shows that turning autoplay off skips the time check.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ContentBean
import com.google.gson.Gson
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class WorkSettingActivityTest {
    private lateinit var screen: WorkSettingActivity

    @Before
    fun setUp() {
        // The first test's expected switch states come from these values. auto_page "1" and
        // show_page "1" show as on, and is_loop "0" and access_wechat "0" show as off. auto_time
        // "5" fills the time field, and status 2 must come back unchanged after the save.
        signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","desc":"踏青","status":2,"auto_page":"1","auto_time":"5",
                         "is_loop":"0","show_page":"1","access_wechat":"0"}]"""
        )
        // opened from the works list's settings sheet with the row's bean
        val bean = Gson().fromJson(api("myWorks", "page" to "1").getJSONArray("result").getJSONObject(0).toString(), ContentBean::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkSettingActivity::class.java).putExtra("extra_data", bean)
        screen = Robolectric.buildActivity(WorkSettingActivity::class.java, intent).setup().get()
        // Each test starts only once the description shows the seeded desc. Checks made earlier
        // could read fields that have not been filled yet.
        AppTestSupport.idleUntil { field(R.id.etWorkDesc).text.toString() == "踏青" }
    }

    private fun field(id: Int) = screen.findViewById<EditText>(id)

    // A switch counts as on only if its drawable was created from ic_bottom_switch_on. Any other
    // image, or a drawable not made from a resource, reads as off.
    private fun switchOn(id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId == R.mipmap.ic_bottom_switch_on

    private fun done() {
        // Every press goes through unthrottle first, because the tests press the done view several
        // times in quick succession.
        unthrottle()
        screen.findViewById<View>(R.id.title_layout_tv_right).performClick()
    }

    @Test
    fun loadsTheWorksSettingsAndSavesTheChanges() {
        assertEquals("春游", field(R.id.etWorkName).text.toString())
        assertEquals("5", field(R.id.etTime).text.toString())
        assertTrue(switchOn(R.id.ivSwitchAutoPage))
        assertFalse(switchOn(R.id.iv_loop))
        assertTrue(switchOn(R.id.iv_page))
        assertFalse(switchOn(R.id.iv_wx))

        // Both switches are flipped: loop goes from off to on and page goes from on to off. The
        // save must therefore store loop "1" and slideNumber "0".
        screen.findViewById<View>(R.id.iv_loop).performClick()
        screen.findViewById<View>(R.id.iv_page).performClick()
        field(R.id.etWorkName).setText("秋游")
        done()
        // A successful save finishes the screen, so the test waits on isFinishing before it reads
        // the toast and the result.
        AppTestSupport.idleUntil { screen.isFinishing }

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("秋游", (shadowOf(screen).resultIntent.getSerializableExtra("item") as ContentBean).title)
        val saved = api("worksDetails", "works_id" to "101")
        // The stored record is checked field by field. The title has changed to 秋游 and the
        // description 踏青 is unchanged. autoPage "1", autoTime "5" and status "2" are untouched,
        // loop and slideNumber are flipped, and isAuth stays "0".
        assertEquals(listOf("秋游", "踏青", "1", "5", "1", "0", "0", "2"),
            listOf("title", "description", "autoPage", "autoTime", "loop", "slideNumber", "isAuth", "status").map { saved.getString(it) })
    }

    @Test
    fun doneRefusesAnEmptyTitleOrABadPlayTime() {
        // The checks run in a fixed order: an empty title first, then an empty time, then the 3 to
        // 60 second range. 61 is the first value past the upper bound.
        field(R.id.etWorkName).setText("")
        done()
        assertEquals("作品标题不能为空", ShadowToast.getTextOfLatestToast())
        field(R.id.etWorkName).setText("春游")
        field(R.id.etTime).setText("")
        done()
        assertEquals("请输入每页播放秒数", ShadowToast.getTextOfLatestToast())
        field(R.id.etTime).setText("61")
        done()
        assertEquals("播放秒数为3~60秒", ShadowToast.getTextOfLatestToast())
        // None of the three refused presses may close the screen.
        assertFalse(screen.isFinishing)

        // with autoplay off the time is neither checked nor sent
        screen.findViewById<View>(R.id.ivSwitchAutoPage).performClick()
        // The time field is hidden even though it still holds the refused "61".
        assertEquals(View.GONE, screen.findViewById<View>(R.id.etTime).visibility)
        done()
        AppTestSupport.idleUntil { screen.isFinishing }
        // With autoplay off, the save succeeds and stores autoPage "0" with an empty autoTime, so
        // the "61" is never sent.
        assertEquals(listOf("0", ""), api("worksDetails", "works_id" to "101").let { listOf(it.getString("autoPage"), it.getString("autoTime")) })
    }
}
