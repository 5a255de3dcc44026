/*
 * Drives the account screen against a local test server that holds one user. Before each test that
 * user is signed in and a profile is stored. The tests cover binding and unbinding WeChat, the
 * prompt when no WeChat platform info is set, deleting the account, and the 401 path that drops an
 * expired session. Each action is a click followed by idleUntil, which waits until the
 * asynchronous request shows up in the views, in the Paper store or in the server's user/info.
 */
package cn.lansabex.hyt_android.ui.me

import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.tipSure
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.util.CryptoUtil
import com.umeng.socialize.UMShareAPI
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_account.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Before
    fun setUp() {
        // The seeded JSON and the signIn call below use the same mobile and password, so changing
        // one means changing the other.
        AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三"}]}""")
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
        AppTestSupport.storeProfile()
    }

    private fun open() = Robolectric.buildActivity(AccountActivity::class.java).setup().get()

    /**
     * Sets the platform info that UMShareAPI hands back in tests, so a click on the WeChat row
     * acts as if a WeChat login returned uid wx-7. That uid is what later appears as wxId and
     * wx_id.
     */
    private fun weChatUser() = UMShareAPI.setPlatformInfoForTest(
        mapOf("uid" to "wx-7", "name" to "微信张三", "gender" to "男", "iconurl" to "http://img.example/7.png")
    )

    @Test
    fun weChatIsBoundThenUnbound() {
        weChatUser()
        val activity = open()
        assertEquals("13800000001", activity.tvAccount.text.toString())
        assertEquals("未绑定", activity.tvWxBind.text.toString())

        activity.llWx.performClick()
        // The bind is checked in three places: the label, the local Paper key wxId and the
        // server's user/info. All three must carry the uid from weChatUser.
        AppTestSupport.idleUntil { activity.tvWxBind.text.toString() == "已绑定" }
        assertEquals("wx-7", Paper.book().read<String>("wxId"))
        assertEquals("wx-7", api("user/info").getString("wx_id"))

        activity.llWx.performClick()
        // Unbinding, unlike binding, raises a confirmation, and tipSure presses its confirm
        // button.
        tipSure()
        AppTestSupport.idleUntil { activity.tvWxBind.text.toString() == "未绑定" }
        // After unbinding, both the local value and the server value are the empty string, not
        // missing.
        assertEquals("", Paper.book().read<String>("wxId"))
        assertEquals("", api("user/info").getString("wx_id"))
    }

    @Test
    fun withoutWeChatInstalledItAsksForIt() {
        open().llWx.performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingTheAccountLogsOutForGood() {
        val activity = open()
        activity.llRemoveAccount.performClick()
        tipSure()
        AppTestSupport.idleUntil { activity.isFinishing }

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        // nextStarted gives the intent the activity started, and here it must target
        // LoginActivity.
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("", Paper.book().read<String>("token"))
        // A fresh login with the same credentials, hashed through CryptoUtil.md5, must fail. This
        // shows the account is gone on the server and not only signed out locally.
        val login = AppTestSupport.call("login", "mobile" to "13800000001", "password" to CryptoUtil.md5("abc123"))
        assertEquals("账号或密码错误", login.getString("msg"))
    }

    /** JsonCallback's 401 rule: the server's message, the session dropped, the screens closed and login opened. */
    @Test
    fun anExpiredSessionSendsTheUserToLogin() {
        // A token the server rejects makes the next authenticated request, the WeChat bind below,
        // take the 401 path.
        Paper.book().write("token", "expired")
        weChatUser()
        val activity = open()
        activity.llWx.performClick()
        // the logout runs on OkHttp's thread, the session is dropped last
        AppTestSupport.idleUntil { Paper.book().read("id", "") == "" && ShadowToast.getTextOfLatestToast() != null }

        assertTrue(activity.isFinishing)
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        // The token ends as the empty string, the same state that account deletion leaves.
        assertEquals("", Paper.book().read<String>("token"))
    }
}
