package cn.lansabex.hyt_android

import android.Manifest
import android.app.Activity
import android.os.Looper
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.util.CryptoUtil
import io.paperdb.Paper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.net.ServerSocket

/**
 * What the tests share: the API server's stand-in on this JVM's one port (ApiUrls reads its base once),
 * a signed-in or empty session, and waiting on the main looper for answers that come from OkHttp's thread.
 */
object AppTestSupport {
    private val port = ServerSocket(0).use { it.localPort }
    private var server: ApiServer? = null

    /** (Re)starts the stand-in with [stateJson] as its start file and points the app at it. */
    fun startServer(stateJson: String = "{}"): ApiServer {
        server?.stop()
        val state = File.createTempFile("state", ".json").apply { writeText(stateJson); deleteOnExit() }
        val started = ApiServer.start(port, state, null)
        server = started
        System.setProperty("hyt.api.base", started.baseUrl())
        // the OSS client reaches the stand-in's object store as its HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return started
    }

    /** No stored session, the privacy terms accepted, and the runtime permissions the app asks for granted. */
    fun freshInstall() {
        Paper.book().destroy()
        Paper.book().write("guide_show", true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA
        )
    }

    /** Stores the session the login screen would store for this user of the stand-in's start state. */
    fun signIn(mobile: String, password: String) {
        val app = RuntimeEnvironment.getApplication()
        val params = JSONObject().put("mobile", mobile).put("password", CryptoUtil.md5(password)).put("device", "1")
            .put("sign", object : JsonCallback<Any>(app) {}.generateSign(app))
        val form = FormBody.Builder().add("data", CryptoUtil.aesEncrypt(params.toString())).build()
        OkHttpClient().newCall(Request.Builder().url(ApiUrls.loginUrl).post(form).build()).execute().use {
            val user = JSONObject(CryptoUtil.aesDecrypt(JSONObject(it.body()!!.string()).getString("data")))
            for (key in listOf("token", "id", "name", "avatar", "mobile")) Paper.book().write(key, user.getString(key))
        }
    }

    /** Runs the main looper until [done] holds; fails after [millis]. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
            Thread.sleep(20)
        }
    }

    /** The activity the given one started last, or null. */
    fun nextStarted(activity: Activity) = shadowOf(activity).peekNextStartedActivity()
}
