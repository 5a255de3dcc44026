/*
 * Checks that the profile edit screen saves name, sex and birthday one at a time, and that it
 * blocks leaving with an empty name. setUp starts the server with a single user, resets local app
 * state and signs in, so each test begins with a known profile. open() builds the screen from the
 * stored profile under extra_me_data, and saved() wraps each edit so the test waits for the 修改成功
 * toast before checking the server's user/info.
 */
package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonInfoActivityTest {
    @Before
    fun setUp() {
        AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三","sex":"1"}]}""")
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
    }

    /** Opens the screen as the me tab's edit button does, with the profile it loaded. */
    private fun open(): PersonInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity::class.java)
            .putExtra("extra_me_data", AppTestSupport.storeProfile())
        return Robolectric.buildActivity(PersonInfoActivity::class.java, intent).setup().get()
    }

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    /**
     * Resetting first matters: otherwise an earlier 修改成功 toast would satisfy the wait before this
     * action's save has finished.
     */
    private fun saved(action: () -> Unit) {
        ShadowToast.reset()
        action()
        AppTestSupport.idleUntil { ShadowToast.showedToast("修改成功") }
    }

    @Test
    fun nameSexAndBirthdayAreSavedAndAnEmptyNameKeepsTheScreen() {
        val activity = open()
        val name = activity.view<EditText>(R.id.etName)
        assertEquals("张三", name.text.toString())
        assertEquals("男", activity.view<TextView>(R.id.tvSex).text.toString())
        assertEquals("未设置", activity.view<TextView>(R.id.tvBirth).text.toString())

        name.requestFocus()
        name.setText("李四")
        // The name is saved when the field loses focus, which is why the test gives it focus first
        // and clears it inside saved.
        saved { name.clearFocus() }
        assertEquals("李四", api("user/info").getString("name"))

        saved {
            activity.view<View>(R.id.llChangeSex).performClick()
            // Child 1 of the list is 女, which the server stores as sex "2"; the seeded "1" showed
            // as 男.
            ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.llListItems).getChildAt(1).performClick()
        }
        assertEquals("女", activity.view<TextView>(R.id.tvSex).text.toString())
        assertEquals("2", api("user/info").getString("sex"))

        saved {
            activity.view<View>(R.id.llChangeBirth).performClick()
            // Confirming the picker with its default date is enough to replace 未设置; the exact date
            // is not fixed, so it is compared with what the server stored.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDateConfirm).performClick()
        }
        val birthday = activity.view<TextView>(R.id.tvBirth).text.toString()
        assertNotEquals("未设置", birthday)
        assertEquals(birthday, api("user/info").getString("birthdaty"))

        ShadowToast.reset()
        name.setText("")
        // The back button checks the name before finishing: an empty name shows 请输入昵称 and the
        // screen stays open.
        activity.view<View>(R.id.leftImg).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        name.setText("李四")
        activity.view<View>(R.id.leftImg).performClick()
        assertTrue(activity.isFinishing)
    }
}
