/*
 * Tests MyService, the overlay panel. The test signs in, then starts the service twice: the first
 * start, before drawing over other apps is allowed, must add no panel, and the second, after it is
 * allowed, must add exactly one. It then types work ids and submits, checking the outcome through
 * the server's form data list and the latest toast.
 */
package cn.lansabex.hyt_android.receive

import android.content.Context
import android.view.View
import android.widget.EditText
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating test panel, started from outside the app as a device's shell starts it. */
@RunWith(RobolectricTestRunner::class)
class MyServiceTest {

    @Test
    fun thePanelSubmitsAFormForTheWorkTyped() {
        AppTestSupport.signedIn(""""works":[{"id":"101","user_id":"7","title":"春游","status":2}]""")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val windows = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)
        // Panels are found among the views added to the window manager by their etId field.
        fun panels() = Shadow.extract<ShadowWindowManagerImpl>(windows).views.filter { it.findViewById<View>(R.id.etId) != null }
        // without the right to draw over other apps the service adds no panel
        val service = Robolectric.buildService(MyService::class.java).create().startCommand(0, 1)
        assertEquals(0, panels().size)
        ShadowSettings.setCanDrawOverlays(true)
        // A second start with a new start id, now allowed, must add exactly one panel; single
        // throws if there are none or several.
        service.startCommand(0, 2)
        val panel = panels().single()
        fun submit(id: String) {
            panel.findViewById<EditText>(R.id.etId).setText(id)
            panel.findViewById<View>(R.id.tv_send_msg).performClick()
        }
        fun names(): List<String> {
            val rows = AppTestSupport.api("statistics/formData", "wid" to "101", "is_export" to "1").getJSONArray("list")
            // Reads client_name from each submitted row the server lists.
            return (0 until rows.length()).map { rows.getJSONObject(it).getString("client_name") }
        }

        submit("101")
        // The submit is answered asynchronously, so the test polls the server until a row appears.
        AppTestSupport.idleUntil { names().isNotEmpty() }
        // One row whose name the panel filled in by itself, since only the id was typed.
        assertEquals(listOf("测试001"), names())

        // no work has this id: the server refuses it and nothing is added
        submit("999")
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("作品不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("测试001"), names())
    }
}
