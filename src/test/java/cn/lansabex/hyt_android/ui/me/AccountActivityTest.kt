package cn.lansabex.hyt_android.ui.me

import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.util.CryptoUtil
import com.google.gson.Gson
import com.umeng.socialize.UMShareAPI
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_account.*
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Clears the app's static state that the sandbox keeps from earlier tests. */
internal fun resetAppStatics() {
    MyApplication.activities.clear()
    LoginActivity.isLoginVisible = false
    AppSession.setLoggedIn(false)
    UMShareAPI.setPlatformInfoForTest(null)
}

/** Posts [params] to [path] with the stored session, packed as JsonCallback packs them: {code, msg, data}. */
internal fun serverCall(path: String, vararg params: Pair<String, String>): JSONObject {
    val app = RuntimeEnvironment.getApplication()
    val json = JSONObject().put("sign", object : JsonCallback<Any>(app) {}.generateSign(app)).put("device", "1")
        .put("id", Paper.book().read<String>("id", "")).put("token", Paper.book().read<String>("token", ""))
    for ((key, value) in params) json.put(key, value)
    val form = FormBody.Builder().add("data", CryptoUtil.aesEncrypt(json.toString())).build()
    OkHttpClient().newCall(Request.Builder().url(ApiUrls.baseUrl + path).post(form).build()).execute().use {
        val answer = JSONObject(it.body()!!.string())
        return answer.put("data", JSONObject(CryptoUtil.aesDecrypt(answer.getString("data"))))
    }
}

internal fun serverProfile(): JSONObject = serverCall("user/info").getJSONObject("data")

/** Stores the profile the me tab stores once it has loaded it (FragmentMe), and gives it. */
internal fun storeProfile(): MeModel {
    val me = Gson().fromJson(serverProfile().toString(), MeModel::class.java)
    Paper.book().write("meData", me)
    Paper.book().write("wxId", me.wx_id)
    Paper.book().write("mobile", me.mobile)
    return me
}

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三"}]}""")
        AppTestSupport.freshInstall()
        resetAppStatics()
        AppTestSupport.signIn("13800000001", "abc123")
        storeProfile()
    }

    private fun open() = Robolectric.buildActivity(AccountActivity::class.java).setup().get()

    private fun confirmTip() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogSure).performClick()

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
        AppTestSupport.idleUntil { activity.tvWxBind.text.toString() == "已绑定" }
        assertEquals("wx-7", Paper.book().read<String>("wxId"))
        assertEquals("wx-7", serverProfile().getString("wx_id"))

        activity.llWx.performClick()
        confirmTip()
        AppTestSupport.idleUntil { activity.tvWxBind.text.toString() == "未绑定" }
        assertEquals("", Paper.book().read<String>("wxId"))
        assertEquals("", serverProfile().getString("wx_id"))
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
        confirmTip()
        AppTestSupport.idleUntil { activity.isFinishing }

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("", Paper.book().read<String>("token"))
        val login = serverCall("login", "mobile" to "13800000001", "password" to CryptoUtil.md5("abc123"))
        assertEquals("账号或密码错误", login.getString("msg"))
    }

    /** JsonCallback's 401 rule: the server's message, the session dropped, the screens closed and login opened. */
    @Test
    fun anExpiredSessionSendsTheUserToLogin() {
        Paper.book().write("token", "expired")
        weChatUser()
        val activity = open()
        activity.llWx.performClick()
        // the logout runs on OkHttp's thread, the session is dropped last
        AppTestSupport.idleUntil { Paper.book().read("id", "") == "" && ShadowToast.getTextOfLatestToast() != null }

        assertTrue(activity.isFinishing)
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        assertEquals("", Paper.book().read<String>("token"))
    }
}
