/*
 * Tests the push receiver by sending it the broadcasts that the JPush SDK builds, for a
 * notification or a custom message. setUp signs in user 7, who owns one published work, 101.
 * arrive posts a notification broadcast and runs the looper, so the receiver's work is done before
 * anything is asserted. Assertions read the posted notification from the shadow
 * NotificationManager, check the intent its PendingIntent holds, and check the screens the test
 * opened beforehand.
 */
package cn.lansabex.hyt_android.receive

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.FragmentHome
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.ui.me.NotifyMessageActivity
import cn.lansabex.hyt_android.ui.work.SheetDataActivity
import io.paperdb.Paper
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** The push receiver, handed messages as the JPush SDK hands them over. */
@RunWith(RobolectricTestRunner::class)
class MyJPushMessageReceiverTest {

    private lateinit var server: ApiServer
    /**
     * Getters rather than stored values, so each read asks for the current application and its
     * notification shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        server = AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","status":2}]"""
        )
    }

    /**
     * event defaults to arrival; passing EVENT_OPENED makes the same message count as tapped.
     */
    private fun arrive(id: Int, extras: String, event: String = JPushMessageReceiver.EVENT_ARRIVED) {
        val message = NotificationMessage().apply {
            notificationId = id
            notificationTitle = "运通通"
            notificationContent = "您的作品《春游》收到新的表单数据"
            notificationExtras = extras
        }
        // The intent comes from the SDK's own helper, so the receiver gets the action and extras
        // the SDK would deliver.
        app.sendBroadcast(JPushMessageReceiver.newNotificationIntent(app, message, event))
        // Runs the main looper so the receiver, and anything it posts to the main thread, has
        // finished before the test reads the notifications.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen the notification [id] opens when tapped. */
    private fun opens(id: Int): Intent = shadowOf(notifications.getNotification(id).contentIntent).savedIntent

    @Test
    fun aFormNotificationUpdatesTheOpenScreensAndOpensTheFormData() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // fragments[1] is the home tab and fragments[4] is the me tab, whose ivMsgDot marks unread
        // notices.
        val home = main.fragments[1] as FragmentHome
        val dot = { main.fragments[4].requireView().findViewById<View>(R.id.ivMsgDot).visibility == View.VISIBLE }
        val notices = Robolectric.buildActivity(NotifyMessageActivity::class.java).setup().get()
        // the lists' refresh headers settle too: a reload asked for while they move is dropped
        AppTestSupport.idleUntil {
            // Waits until the home list holds work 101 and the notice list shows its empty view,
            // so the reload after the push shows up as a change.
            home.items.size == 1 && notices.adapter!!.emptyLayout!!.visibility == View.VISIBLE &&
                AppTestSupport.settled(main.window.decorView) && AppTestSupport.settled(notices.window.decorView)
        }
        assertFalse(dot())

        // a visitor fills in the work's form, and the server pushes the news
        val form = FormBody.Builder().add("name", "王五").add("mobile", "13700000003").build()
        // Posting a form to the work's preview URL with its id appended gives the server a
        // submission; the notice list later reloads to one entry.
        OkHttpClient().newCall(Request.Builder().url(server.previewUrl() + "101").post(form).build()).execute().close()
        // Type 1 with the work id and new counts marks this as a form notice.
        arrive(5, """{"type":"1","worksId":"101","formIsRead":true,"formCount":"1"}""")

        // Both open screens react to the push: the notice list reloads to one entry and the me
        // tab's dot turns on.
        AppTestSupport.idleUntil { notices.dataList.size == 1 && dot() }
        // The home row takes formCount and formIsRead straight from the push extras.
        assertEquals("1" to true, home.items[0].formCount to home.items[0].formIsRead)
        val shown = notifications.getNotification(5)
        assertEquals("运通通", shown.extras.getString("android.title"))
        assertEquals("您的作品《春游》收到新的表单数据", shown.extras.getString("android.text"))
        // The PendingIntent's saved intent opens SheetDataActivity for work 101 and carries
        // NEW_TASK, which Android needs when a start comes from outside an activity.
        assertEquals(SheetDataActivity::class.java.name, opens(5).component!!.className)
        assertEquals("101", opens(5).getStringExtra(SheetDataActivity.EXTRA_ID))
        assertTrue(opens(5).flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun otherNoticesOpenTheNoticeListAndSignedOutAnyOpensLogin() {
        // Type 2 is not a form notice, so tapping it opens the notice list.
        arrive(6, """{"type":"2"}""")
        assertEquals(NotifyMessageActivity::class.java.name, opens(6).component!!.className)

        // Deleting only the token is enough for the receiver to treat the user as signed out: even
        // a type 1 notice then opens login.
        Paper.book().delete("token")
        arrive(7, """{"type":"1","worksId":"101"}""")
        assertEquals(LoginActivity::class.java.name, opens(7).component!!.className)

        // a custom (in-app) message shows nothing
        app.sendBroadcast(JPushMessageReceiver.newCustomMessageIntent(app, CustomMessage().apply { message = "hi" }))
        shadowOf(Looper.getMainLooper()).idle()
        // Only notifications 6 and 7 were posted; the custom message added none.
        assertEquals(2, notifications.size())
    }

    @Test
    fun openingANotificationStartsItsScreenAndEmptyExtrasOpenTheNotices() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Empty extras go the same way as a non-form notice and open the notice list.
        arrive(8, "")
        assertEquals(NotifyMessageActivity::class.java.name, opens(8).component!!.className)

        // The same id 8 with EVENT_OPENED: the receiver starts SheetDataActivity itself, and the
        // notification posted earlier keeps its first intent, as the last assert shows.
        arrive(8, """{"type":"1","worksId":"101"}""", JPushMessageReceiver.EVENT_OPENED)
        // The start goes through the application context, so it is read from the application's
        // shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SheetDataActivity::class.java.name, started.component!!.className)
        assertEquals("101", started.getStringExtra(SheetDataActivity.EXTRA_ID))
        assertEquals(NotifyMessageActivity::class.java.name, opens(8).component!!.className)
    }
}
