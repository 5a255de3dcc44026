/*
 * Follows a first WeChat login that has no matching account. The login screen hands off to the
 * mobile-binding screen, which requests an SMS code and refuses a wrong code. With the code the
 * test server issued, it binds the number, opens the main screen and closes the login screen. The
 * last checks read the bound mobile from Paper and the WeChat uid, name and sex from the server's
 * user/info.
 */
package cn.lansabex.hyt_android.ui.me

import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.ui.login.LoginActivity
import com.umeng.socialize.UMShareAPI
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_binding_mobile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class BindingMobileActivityTest {
    /**
     * Kept so the test can read the SMS code the server generated for a number.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = AppTestSupport.startServer()
        AppTestSupport.freshInstall()
    }

    @Test
    fun weChatWithoutAccountBindsAMobileAndOpensMain() {
        UMShareAPI.setPlatformInfoForTest(
            mapOf("uid" to "wx-9", "name" to "微信用户", "gender" to "女", "iconurl" to "http://img.example/9.png")
        )
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.ivLoginByWeChat).performClick()
        AppTestSupport.idleUntil { AppTestSupport.nextStarted(login) != null }
        // The intent is reused unchanged, so the binding screen gets whatever extras the login
        // screen put in it.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(BindingMobileActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(BindingMobileActivity::class.java, intent).setup().get()
        activity.etEditMobile.setText("13900000002")
        activity.tvGetCodeBind.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }

        // Cleared so the later wait cannot match the earlier 发送成功 toast.
        ShadowToast.reset()
        activity.etEditCode.setText("000000")
        activity.tvBind.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast())
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(activity.isFinishing)

        activity.etEditCode.setText(server.smsCode("13900000002"))
        activity.tvBind.performClick()
        AppTestSupport.idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        // A successful bind finishes the login screen as well as the binding screen.
        AppTestSupport.idleUntil { login.isFinishing }
        assertEquals("13900000002", Paper.book().read<String>("mobile"))
        val me = AppTestSupport.api("user/info")
        // The gender 女 in the platform info reaches the server as sex "2".
        assertEquals(listOf("wx-9", "微信用户", "2"), listOf(me.getString("wx_id"), me.getString("name"), me.getString("sex")))
    }
}
