package cn.lansabex.hyt_android.ui.login

import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.ui.MainActivity
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_login_by_phone_number.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三"}]}"""
        )
        AppTestSupport.freshInstall()
    }

    private fun loginWith(mobile: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // the one-tap login can't check the SIM here, so the form shows
        AppTestSupport.idleUntil { activity.bgLogin.visibility == View.VISIBLE }
        activity.etAccount.setText(mobile)
        activity.evLoginPwd.setText(password)
        activity.tvLogin.performClick()
        return activity
    }

    @Test
    fun passwordLoginStoresTheSessionAndOpensMain() {
        val activity = loginWith("13800000001", "abc123")
        AppTestSupport.idleUntil { activity.isFinishing }

        assertEquals(MainActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("13800000001", Paper.book().read<String>("mobile"))
        assertEquals("7", Paper.book().read<String>("id"))
        assertFalse(Paper.book().read<String>("token").isNullOrEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val activity = loginWith("13800000001", "wrong1")
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(AppTestSupport.nextStarted(activity))
        assertEquals("", Paper.book().read("mobile", ""))
    }
}
