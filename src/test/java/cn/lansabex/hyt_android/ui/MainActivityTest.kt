/*
 * Checks MainActivity's bottom tabs, the double back press and the start-up version check. The
 * file-level settle helper drains OkGo's OkHttp dispatcher and the main looper, so a test can
 * assert that nothing was shown once every request has been answered. The update tests re-sign in
 * with a seeded version block, then count UpdateDialog instances among all dialogs shown.
 */
package cn.lansabex.hyt_android.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.me.SettingActivity
import cn.lansabex.hyt_android.ui.work.CreateWorkActivity
import cn.lansabex.hyt_android.widget.UpdateDialog
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.activity_main.*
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

/** Runs the main looper until every request sent has been answered and handled. */
private fun settle() {
    // Two passes are needed because handling one response on the main looper can send a further
    // request. The second pass waits for that request too.
    repeat(2) {
        AppTestSupport.idleUntil(15_000) {
            // Zero running plus zero queued calls means no request is in flight or waiting in
            // OkHttp.
            OkGo.getInstance().okHttpClient.dispatcher().let { it.runningCallsCount() + it.queuedCallsCount() == 0 }
        }
        // Runs the callbacks that were posted after the last call finished.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn()
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Filters every dialog shown so far, not just the latest, so a second UpdateDialog would be
     * counted.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>()

    @Test
    fun tabsTurnThePagesAndCreateOpensTheEditor() {
        val main = open()
        fun tab(position: Int) = main.mainTabBarView.getBottomItem(position).performClick()
        // White status text means the light-status-bar flag is cleared: tab 4 expects it cleared
        // and tab 3 expects it set.
        fun whiteStatusText() = main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0

        tab(4)
        assertEquals(4, main.mainViewPager2.currentItem)
        assertTrue(whiteStatusText())
        tab(3)
        assertEquals(3, main.mainViewPager2.currentItem)
        assertFalse(whiteStatusText())
        tab(1)
        assertEquals(1, main.mainViewPager2.currentItem)

        // Tab 2 opens the editor instead of turning a page, so currentItem stays at 1.
        tab(2)
        val create = shadowOf(main).nextStartedActivity
        assertEquals(CreateWorkActivity::class.java.name, create.component!!.className)
        assertEquals("main", create.getStringExtra("extra_from"))
        assertEquals(1, main.mainViewPager2.currentItem)
    }

    @Test
    fun backTwiceExits() {
        val main = open()
        // The first back press only shows the exit toast. The second, sent right after, finishes
        // the activity.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    /** The start-up check is silent when the app is current (602 without toast). */
    @Test
    fun aCurrentAppStartsWithoutUpdateDialogOrToast() {
        open()
        // settle waits for the start-up version check to be answered and handled before asserting
        // that nothing appeared.
        settle()
        assertTrue(updateDialogs().isEmpty())
        assertFalse(ShadowToast.showedToast("已是最新版本"))
    }

    @Test
    fun aNewerVersionIsOfferedAtStart() {
        // Seeds a version 1.0.2 that is not forced ("0"). The dialog shows it as "V1.0.2".
        AppTestSupport.signedIn(""""version":{"app_version":"1.0.2","notice":"修复了已知问题","is_force":"0"}""")
        open()
        AppTestSupport.idleUntil { updateDialogs().isNotEmpty() }
        val dialog = updateDialogs().single()
        assertEquals("V1.0.2", dialog.findViewById<TextView>(R.id.tvVersionUpdate).text.toString())
        // A non-forced update keeps its close button visible.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.update_close).visibility)
        // this stand-in was started without an APK, so the update has no download address
        dialog.findViewById<View>(R.id.updateNow).performClick()
        // With no download address, updateNow shows a toast and dismisses the dialog.
        assertEquals("下载地址不存在", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    /** A forced update comes as 9999: JsonCallback shows its dialog, without close, once per process. */
    @Test
    fun aForcedUpdateIsShownOnceWithoutClose() {
        AppTestSupport.signedIn(""""version":{"app_version":"1.0.2","notice":"","is_force":"1"}""")
        open()
        AppTestSupport.idleUntil { updateDialogs().isNotEmpty() }
        // A forced update hides the close button.
        assertEquals(View.GONE, updateDialogs().single().findViewById<View>(R.id.update_close).visibility)

        // Cleared so that the null check below proves the settings check showed no toast.
        ShadowToast.reset()
        // Triggers a second, manual version check from the settings screen.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.llUpdateVersiion).performClick()
        settle()
        // Still one dialog: the forced dialog is not shown a second time.
        assertEquals(1, updateDialogs().size)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
