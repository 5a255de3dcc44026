/*
 * Checks ForgetPwdActivity, both when opened from login and when opened from the account screen,
 * against a server seeded with one user. The submit helper fills the code and both password
 * fields, taps complete and returns the first toast, or null if the screen finished first.
 * sendCode requests an SMS code and reads back the code the server generated. The code must
 * therefore be sent before submit for a reset to succeed.
 */
package cn.lansabex.hyt_android.ui.login

import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.ui.me.AccountActivity
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import kotlinx.android.synthetic.main.activity_login_by_phone_number.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class ForgetPwdActivityTest {
    /**
     * Kept so that sendCode can read the SMS code the server generated.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123"}]}""")
        AppTestSupport.freshInstall()
    }

    /**
     * Reaches the screen the way login does, so the intent carries login's extras.
     */
    private fun fromLogin(): ForgetPwdActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tvForgetPwd.performClick()
        return Robolectric.buildActivity(ForgetPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /**
     * Clears the toast first, so an earlier toast cannot end the wait. The wait stops at the first
     * toast or when the screen finishes.
     */
    private fun ForgetPwdActivity.submit(code: String, password: String, again: String = password): String? {
        ShadowToast.reset()
        etCodeForget.setText(code)
        evPwd1.setText(password)
        evPwd2.setText(again)
        tvComplete.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null || isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Waits for the sent toast and for the button to be disabled while the resend countdown runs.
     */
    private fun ForgetPwdActivity.sendCode(): String {
        tvGetCode.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "发送成功" && !tvGetCode.isEnabled }
        assertTrue(tvGetCode.text.endsWith("秒后重发"))
        return server.smsCode("13800000001")
    }

    @Test
    fun aCodeResetsThePasswordAndTheNewOneLogsIn() {
        val activity = fromLogin()
        assertEquals("重置密码", activity.tvComplete.text.toString())
        activity.evPhoneNumber.setText("13800000001")
        // sendCode runs first, as an argument, so submit receives the freshly sent code.
        activity.submit(activity.sendCode(), "new456")
        assertTrue(activity.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The login form appears once the one-tap check gives up.
        AppTestSupport.idleUntil { login.bgLogin.visibility == View.VISIBLE }
        login.etAccount.setText("13800000001")
        login.evLoginPwd.setText("new456")
        login.tvLogin.performClick()
        AppTestSupport.idleUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, AppTestSupport.nextStarted(login)!!.component!!.className)
    }

    @Test
    fun passwordRulesAndAWrongCodeKeepTheScreen() {
        val activity = fromLogin()
        activity.evPhoneNumber.setText("13800000001")
        // "ab12" has 4 characters, below the 6 to 16 the rule requires.
        assertEquals("请输入6-16位英文和数字的密码", activity.submit("000000", "ab12"))
        // The mismatch is reported even though the code is wrong, so it is checked before the
        // code.
        assertEquals("两次密码输入不一致，请重新输入", activity.submit("000000", "abc456", "abc465"))
        // No code was sent in this test, so the server refuses 000000.
        assertEquals("验证码错误或已过期", activity.submit("000000", "abc456"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun changingThePasswordFromAccountLogsOut() {
        // Signs in and stores the profile, so AccountActivity and the reset screen know the mobile
        // number.
        AppTestSupport.signIn("13800000001", "abc123")
        AppTestSupport.storeProfile()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        account.findViewById<View>(R.id.llSetPwd).performClick()
        val activity = Robolectric.buildActivity(ForgetPwdActivity::class.java, shadowOf(account).nextStartedActivity)
            .setup().get()
        assertEquals("13800000001", activity.evPhoneNumber.text.toString())
        // From the account screen, the phone number is filled in and locked.
        assertFalse(activity.evPhoneNumber.isEnabled)

        activity.submit(activity.sendCode(), "new456")
        AppTestSupport.idleUntil { AppTestSupport.nextStarted(activity) != null }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        // The stored token is now empty, which is what logging out leaves behind.
        assertEquals("", Paper.book().read<String>("token"))
    }
}
