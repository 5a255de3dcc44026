/*
 * Checks LoginActivity against a server seeded with one user, who also has a bound WeChat id, and
 * with one known carrier token. Each test starts from freshInstall. open builds the screen and
 * waits for the form, which appears when one-tap login does not succeed. Successful logins are
 * judged by MainActivity being started and by the id, mobile and token Paper stores. Refused ones
 * leave the screen open with nothing stored.
 */
package cn.lansabex.hyt_android.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.util.OneKeyLoginHelper
import com.umeng.socialize.UMShareAPI
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_login_by_phone_number.*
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

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        // carrier_tokens maps the one-tap token carrier-7 to user 7's mobile.
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三","wx_id":"wx-7"}],
            "carrier_tokens":{"carrier-7":"13800000001"}}"""
        )
        AppTestSupport.freshInstall()
    }

    /**
     * Goes through open, so the form is visible before the fields are filled.
     */
    private fun loginWith(mobile: String, password: String): LoginActivity {
        val activity = open()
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
        // The token's value is generated by the server, so only its presence is checked.
        assertFalse(Paper.book().read<String>("token").isNullOrEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val activity = loginWith("13800000001", "wrong1")
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(AppTestSupport.nextStarted(activity))
        // The default "" comes back because no mobile was written.
        assertEquals("", Paper.book().read("mobile", ""))
    }

    @Test
    fun oneTapLoginWithTheCarriersTokenStoresTheSessionAndOpensMain() {
        // Set before the activity is built, so one-tap login succeeds at start without the form
        // being shown.
        OneKeyLoginHelper.setTokenForTest("carrier-7")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        AppTestSupport.idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("7", Paper.book().read<String>("id"))

        // a token the server doesn't know: the login form, and no session
        AppTestSupport.freshInstall()
        OneKeyLoginHelper.setTokenForTest("unknown")
        // open waits for the form, which proves the screen fell back to it.
        val again = open()
        assertFalse(again.isFinishing)
        assertEquals("", Paper.book().read("token", ""))
    }

    private fun open(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // the one-tap login can't check the SIM here, so the form shows
        AppTestSupport.idleUntil { activity.bgLogin.visibility == View.VISIBLE }
        return activity
    }

    /**
     * Consumes the next started intent and checks that it opens WebViewActivity with the given URL
     * and title extras.
     */
    private fun assertOpensPage(activity: LoginActivity, url: String, title: String) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals(url, next.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals(title, next.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }

    @Test
    fun firstStartAsksToAgreeToTheTermsWhoseLinksOpenThem() {
        // With guide_show false, the screen shows the terms dialog at start.
        Paper.book().write("guide_show", false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()

        val text = dialog.findViewById<TextView>(R.id.tv_policy_content).text as Spanned
        // Sorted by start offset, so links[0] is the first link in the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Each span's onClick is called directly with the text view, instead of a touch.
        links[0].onClick(dialog.findViewById(R.id.tv_policy_content))
        assertOpensPage(activity, ApiUrls.PROTOCOL_OWNER_URL, "用户协议")
        links[1].onClick(dialog.findViewById(R.id.tv_policy_content))
        assertOpensPage(activity, ApiUrls.PRIVACY_POLICY_URL, "隐私政策")

        dialog.findViewById<View>(R.id.confirm_policy).performClick()
        assertFalse(dialog.isShowing)
        // Confirming writes guide_show as true and lets the login form show.
        assertTrue(Paper.book().read<Boolean>("guide_show")!!)
        AppTestSupport.idleUntil { activity.bgLogin.visibility == View.VISIBLE }
    }

    @Test
    fun forgotPasswordAndTermsLinksOpenTheirScreens() {
        val activity = open()
        activity.tvForgetPwd.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ForgetPwdActivity::class.java.name, next.component!!.className)
        // The "login" type tells ForgetPwdActivity it was opened from the login screen.
        assertEquals("login", next.getStringExtra("type"))

        activity.tvLoginAgreementTips2.performClick()
        assertOpensPage(activity, ApiUrls.PROTOCOL_OWNER_URL, "用户协议")
    }

    /** The code login's endpoint is gone (ApiUrls: "去掉了"), the stand-in has none: no session. */
    @Test
    fun codeLoginAsksForPhoneAndCodeAndStaysWhenRefused() {
        val activity = open()
        activity.tvCodeLogin.performClick()
        assertEquals("验证码登录", activity.tvLoginMethodName.text.toString())
        assertEquals(View.VISIBLE, activity.llLoginByPhoneNumber.visibility)
        assertEquals(View.GONE, activity.tvForgetPwd.visibility)

        // Each call clears the toast, taps login and returns the first toast that follows.
        // AppTestSupport.unthrottle is called before every one of the three taps.
        fun submit(): String? {
            AppTestSupport.unthrottle()
            ShadowToast.reset()
            activity.tvLogin.performClick()
            AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // With the phone field empty, the toast repeats that field's hint.
        assertEquals(activity.tvPhoneNumber.hint.toString(), submit())
        activity.tvPhoneNumber.setText("13800000001")
        assertEquals(activity.etCode.hint.toString(), submit())
        activity.etCode.setText("123456")
        // No toast is asserted for the refused code: the test only checks that no session was
        // stored.
        submit()
        assertFalse(activity.isFinishing)
        assertEquals("", Paper.book().read("token", ""))
    }

    @Test
    fun weChatOfABoundUserLogsIn() {
        // The uid matches user 7's wx_id, so the server logs that user in.
        UMShareAPI.setPlatformInfoForTest(mapOf("uid" to "wx-7", "name" to "张三", "gender" to "男", "iconurl" to ""))
        val activity = open()
        activity.ivLoginByWeChat.performClick()
        AppTestSupport.idleUntil { activity.isFinishing }

        assertEquals(MainActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("7", Paper.book().read<String>("id"))
        // The mobile number comes from the bound user record, not from the WeChat profile.
        assertEquals("13800000001", Paper.book().read<String>("mobile"))
    }
}
