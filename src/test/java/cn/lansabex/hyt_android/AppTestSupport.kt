package cn.lansabex.hyt_android

import android.Manifest
import android.app.Activity
import android.os.Looper
import io.paperdb.Paper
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
