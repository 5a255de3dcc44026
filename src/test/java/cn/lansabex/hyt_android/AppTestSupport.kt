/*
 * Gives the Robolectric tests a shared set of helpers. It starts ApiServer on one port, chosen
 * once per JVM, and points the app's API base and HTTP proxy at it. It resets the Paper store and
 * the static flags that the app keeps between tests. The order that works is startServer, then
 * freshInstall, then signIn, as signedIn does it: signIn's login call must reach a running server,
 * and what it writes must come after freshInstall has wiped storage. Calls go out on OkHttp in the
 * same encrypted data form the app sends, and idleUntil drives the main looper while answers
 * arrive from other threads.
 */
package cn.lansabex.hyt_android

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.util.CryptoUtil
import cn.lansabex.hyt_android.util.OneKeyLoginHelper
import cn.lansabex.hyt_android.util.click.BoundedList
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TipDialog
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import io.paperdb.Paper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.io.File
import java.net.Proxy
import java.net.ServerSocket
import java.time.Duration

/**
 * What the tests share: the API server's stand-in on this JVM's one port (ApiUrls reads its base once),
 * a signed-in or empty session, calls to the stand-in as the app makes them, and waiting on the main looper
 * for answers that come from OkHttp's thread.
 */
object AppTestSupport {
    /**
     * Picked once when the object loads: port 0 asks the OS for any free port, and use closes the
     * socket again, so ApiServer can bind the same number on every restart.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * The running server, null until the first startServer; it is kept so that the next start can
     * stop it first.
     */
    private var server: ApiServer? = null
    // straight to the stand-in: the proxy settings below are for the OSS client
    private val http = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()

    /** (Re)starts the stand-in with [stateJson] as its start file (and [apk] as its download) and points the app at it. */
    fun startServer(stateJson: String = "{}", apk: File? = null): ApiServer {
        // Stops the previous server so the port is free to bind again; on the first call this does
        // nothing.
        server?.stop()
        // The start state is written to a temp file because ApiServer.start takes a File;
        // deleteOnExit removes the file when the JVM ends.
        val state = File.createTempFile("state", ".json").apply { writeText(stateJson); deleteOnExit() }
        val started = ApiServer.start(port, state, apk)
        server = started
        // Set again on every start, but the port never changes, so a base that ApiUrls read during
        // an earlier test still reaches the new server.
        System.setProperty("hyt.api.base", started.baseUrl())
        // the OSS client reaches the stand-in's object store as its HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1")
        // The same port as the API, so one server answers both the API calls and the proxied
        // object-store requests.
        System.setProperty("http.proxyPort", port.toString())
        return started
    }

    /**
     * No stored session, the privacy terms accepted, the runtime permissions the app asks for granted, and the
     * static state that Robolectric's sandbox keeps from earlier tests cleared (taps seen, screens, flags, stand-ins).
     */
    fun freshInstall() {
        // Destroy comes first and the write second, so guide_show is the only key left stored.
        Paper.book().destroy()
        Paper.book().write("guide_show", true)
        // Granted on the shadow application, so the screens' permission checks pass without any
        // system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA
        )
        unthrottle()
        // The activity list that MyApplication keeps; if it were left as it was, it would still
        // hold activities from earlier tests.
        MyApplication.activities.clear()
        LoginActivity.isLoginVisible = false
        AppSession.setUpdateDialogShown(false)
        // These test hooks put the SDK answers back to their defaults: no platform info, sharing
        // answered as not installed, and no one-key-login token.
        UMShareAPI.setPlatformInfoForTest(null)
        ShareAction.setAnswerForTest(ShareAction.ANSWER_NOT_INSTALLED)
        OneKeyLoginHelper.setTokenForTest(null)
    }

    /** Forgets the taps ThrottleGuard has seen (its state is static), so a button can be tapped again at once. */
    fun unthrottle() {
        (ThrottleGuard::class.java.getDeclaredField("recentCalls").apply { isAccessible = true }.get(null) as BoundedList<*>).items.clear()
    }

    /** Stores the session the login screen would store for this user of the stand-in's start state. */
    fun signIn(mobile: String, password: String) {
        // The password is sent as CryptoUtil.md5 of it; call also sends whatever id and token are
        // stored, which are empty right after freshInstall.
        val user = api("login", "mobile" to mobile, "password" to CryptoUtil.md5(password))
        // Copies these five keys from the login data into Paper; getString throws if one is
        // absent, so a failed login fails the test at this line.
        for (key in listOf("token", "id", "name", "avatar", "mobile")) Paper.book().write(key, user.getString(key))
    }

    /** Starts the stand-in with user 7 (13800000001, abc123) and the other keys of [state], signed in as user 7; gives the stand-in. */
    fun signedIn(state: String = ""): ApiServer {
        // Splices [state] in after the users array. An empty string adds nothing. Otherwise it
        // must be "key":value pairs without outer braces, for example "works":[...] gives
        // {"users":[...],"works":[...]}.
        val started = startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123"}]${if (state.isEmpty()) "" else ",$state"}}""")
        // freshInstall runs after the start so it clears the previous test's session, and before
        // signIn so the new session survives.
        freshInstall()
        signIn("13800000001", "abc123")
        return started
    }

    /** Posts [params] to [path] with the stored session, packed as JsonCallback packs them: {code, msg, data} with data decrypted. */
    fun call(path: String, vararg params: Pair<String, String>): JSONObject {
        val app = RuntimeEnvironment.getApplication()
        // sign is computed by the app's own JsonCallback, through an empty anonymous subclass, so
        // it matches what the app would send; device is always 1.
        val json = JSONObject().put("sign", object : JsonCallback<Any>(app) {}.generateSign(app)).put("device", "1")
            .put("id", Paper.book().read("id", "")).put("token", Paper.book().read("token", ""))
        // Params are added after the session fields, so a param named id or token replaces the
        // stored one.
        for ((key, value) in params) json.put(key, value)
        // The whole JSON is AES-encrypted into a single form field named data.
        val form = FormBody.Builder().add("data", CryptoUtil.aesEncrypt(json.toString())).build()
        http.newCall(Request.Builder().url(ApiUrls.baseUrl + path).post(form).build()).execute().use {
            // The answer's data field is encrypted text; put swaps it for the parsed object, and
            // an answer whose data doesn't decrypt to a JSON object makes this throw.
            val answer = JSONObject(it.body()!!.string())
            return answer.put("data", JSONObject(CryptoUtil.aesDecrypt(answer.getString("data"))))
        }
    }

    /** The data of [call]'s answer. */
    fun api(path: String, vararg params: Pair<String, String>): JSONObject = call(path, *params).getJSONObject("data")

    /** Stores the profile the me tab stores once it has loaded it (FragmentMe), and gives it. */
    fun storeProfile(): MeModel {
        // Gson maps the data onto MeModel field by field; wx_id and mobile are then also stored
        // under keys of their own.
        val me = Gson().fromJson(api("user/info").toString(), MeModel::class.java)
        Paper.book().write("meData", me)
        Paper.book().write("wxId", me.wx_id)
        Paper.book().write("mobile", me.mobile)
        return me
    }

    /** The send records as the stand-in lists them, parsed as the app parses them. */
    fun records(): List<MessageRecordModel> = api("sendRecordList").getJSONArray("list").let { a ->
        (0 until a.length()).map { Gson().fromJson(a.get(it).toString(), MessageRecordModel::class.java) }
    }

    /**
     * Runs the main looper, its clock moving on as time does on a phone (the lists' pull-to-refresh starts and
     * ends with delays and animations), until [done] holds; fails after [millis].
     */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
        // The deadline uses the wall clock, because the looper's own clock jumps 50 ms on every
        // pass.
        val end = System.currentTimeMillis() + millis
        while (true) {
            // Moves the main looper's clock on by 50 ms and runs whatever falls due, so posted
            // delays and animations progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Checked after each pass, so a condition that is already true still costs one pass of
            // 50 ms.
            if (done()) return
            // check throws IllegalStateException with this text, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
            // Lets real time pass so OkHttp's threads can post their answers to the looper.
            Thread.sleep(20)
        }
    }

    /** True when no pull-to-refresh under [view] is moving: one asked for while it moves is dropped. */
    fun settled(view: View): Boolean = when (view) {
        is SmartRefreshLayout -> view.state == RefreshState.None
        is ViewGroup -> (0 until view.childCount).all { settled(view.getChildAt(it)) }
        else -> true
    }

    /** The activity the given one started last, or null. */
    fun nextStarted(activity: Activity) = shadowOf(activity).peekNextStartedActivity()

    /** Lays [list] out and returns its row showing the item at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        // measure(0, 0) leaves both sides unspecified; the explicit 1080×3000 layout then creates
        // view holders for the rows that fit.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 3000)
        // !! throws when the position has no holder, for example -1 from an id that isn't in the
        // list or a row laid out below 3000.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The dialog of this type shown last. */
    inline fun <reified T> shownDialog(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    /** Taps "sure" on the tip dialog shown last. */
    fun tipSure() = shownDialog<TipDialog>().findViewById<View>(R.id.dialogSure).performClick()

    /** The page an X5 WebView was told to load. */
    fun loaded(web: WebView): String = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl

    /** The page [web] loaded finishes while one of its images failed, as the web view reports it. */
    fun finishWithAFailedImage(web: WebView) {
        // A dynamic proxy answers every method of WebResourceRequest: boolean ones return false,
        // so isForMainFrame says no, and all others return null.
        val image = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as WebResourceRequest
        // Reports error -1 with this description to the client that the screen installed on the
        // web view.
        web.webViewClient.onReceivedError(web, image, object : WebResourceError() {
            override fun getErrorCode() = -1
            override fun getDescription() = "net::ERR_FAILED"
        })
        // Then finishes on the URL last loaded, as the page reports after its image failed.
        web.webViewClient.onPageFinished(web, loaded(web))
    }
}
