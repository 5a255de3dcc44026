/*
 * Checks where the splash screen that the launcher starts leads next: to login when no session is
 * stored, and to main with five tabs once signIn has stored one. Before each test the server is
 * started with user 7 and storage is wiped.
 */
package cn.lansabex.hyt_android.ui

import android.content.Intent
import android.os.Looper
import cn.lansabex.hyt_android.AppTestSupport

import org.robolectric.RuntimeEnvironment
import cn.lansabex.hyt_android.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun noStoredSession() {
        AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123"}]}""")
        AppTestSupport.freshInstall()
    }

    /** Starts the launcher activity as Android does and returns what it opens after the splash. */
    private fun startFromLauncher(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // Uses the package's real launch intent; !! throws if the package has no launcher entry.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Advances the main looper two seconds so any delayed step of the splash runs; afterwards
        // the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        // The intent the splash started, read from its shadow; it is null if nothing was started.
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun withoutStoredSessionTheSplashOpensLogin() {
        val next = startFromLauncher()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun withStoredSessionTheSplashOpensMainWithItsFiveTabs() {
        // Signing in after freshInstall stores the session that the splash looks for.
        AppTestSupport.signIn("13800000001", "abc123")
        val next = startFromLauncher()
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Main is built from the splash's intent, so it starts the way the splash started it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(5, main.fragments.size)
        assertEquals(5, main.mainTabBarView.childCount)
        assertEquals(5, main.mainViewPager2.adapter!!.itemCount)
    }
}
