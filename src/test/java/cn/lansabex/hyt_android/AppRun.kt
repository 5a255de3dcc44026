/*
 * Drives the app along its real launch path under Robolectric and prints what each screen shows.
 * The order matters. The server starts with its state before the install is reset and before any
 * activity sends requests. The splash is then built with the launcher intent, simulated time is
 * advanced, and whatever the splash started is built and printed. With a login given, it fills the
 * form, taps login, waits for a reaction and prints the screen that follows.
 */
package cn.lansabex.hyt_android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lansabex.hyt_android.ui.SplashActivity
import cn.lansabex.hyt_android.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_login_by_phone_number.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Not a test: `mvn test -Dtest=AppRun` starts the app as Android does (the launcher intent) against the API server's
 * stand-in and prints the screen that follows the splash. -Dhyt.state=FILE gives the stand-in's start file;
 * -Dhyt.login=MOBILE:PASSWORD then signs in through the login form and prints the next screen too.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        val stateFile = System.getProperty("hyt.state")
        // No state file means "{}", an empty JSON object, as the server's start state.
        AppTestSupport.startServer(if (stateFile.isNullOrEmpty()) "{}" else File(stateFile).readText())
        AppTestSupport.freshInstall()
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start, resume and visible, so whatever it
        // posts is queued.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Runs the main looper's tasks up to two seconds ahead in simulated time, so anything the
        // splash delays within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The splash must have started an activity by now, or this call throws.
        var screen = open(shadowOf(splash).nextStartedActivity)
        print(screen)

        val login = System.getProperty("hyt.login")
        if (screen is LoginActivity && !login.isNullOrEmpty()) {
            // Waits until the login form's background is shown, that is, until the screen is ready
            // for input.
            AppTestSupport.idleUntil { screen.bgLogin.visibility == View.VISIBLE }
            screen.etAccount.setText(login.substringBefore(':'))
            // Text before the first ':' is the mobile number and everything after it is the
            // password, so a password may itself contain ':'.
            screen.evLoginPwd.setText(login.substringAfter(':'))
            screen.tvLogin.performClick()
            // from keeps the login activity after screen is reassigned.
            val from = screen
            // Stops at whichever comes first: the login screen finishing, a new activity starting,
            // or a toast such as an error message.
            AppTestSupport.idleUntil { from.isFinishing || AppTestSupport.nextStarted(from) != null || toast() != null }
            println("toast: ${toast()}")
            // If no activity was started, the run ends after the toast has been printed.
            val next = shadowOf(from).nextStartedActivity ?: return
            screen = open(next)
            // let its first requests answer
            repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            print(screen)
        }
    }

    private fun toast() = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    private fun open(intent: Intent): Activity {
        // Builds whichever activity the intent names, with that intent, as if the system had
        // started it.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun print(activity: Activity) {
        // Idles first, so pending layout and posted updates show up in the printed text.
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and everything under them are skipped.
        !view.isShown -> emptyList()
        // An empty TextView prints its hint instead, which also covers empty input fields. Blank
        // lines are dropped.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        // Visits children depth-first in child order, so the printed lines follow the view tree.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
