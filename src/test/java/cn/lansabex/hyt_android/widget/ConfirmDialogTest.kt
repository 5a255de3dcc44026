package cn.lansabex.hyt_android.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import cn.lansabex.hyt_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfirmDialogTest {

    @Test
    fun confirmClosesTheSheetAndCallsBackOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = 0
        val dialog = ConfirmDialog(activity, object : ConfirmDialog.ConfirmCallback {
            override fun confirm() {
                confirmed++
            }
        })
        dialog.show()
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }
}
