/*
 * Tests the me tab. setUp starts the server with user 7, who has a name, a wx_id and one unread
 * notice, and signs in. openMeTab taps the fifth tab and waits until the profile has loaded. The
 * tests then check what the tab shows and stores in Paper, that a push broadcast reloads it, and
 * which screen each entry opens.
 */
package cn.lansabex.hyt_android.ui

import android.content.Intent
import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.receive.PushPayload
import cn.lansabex.hyt_android.ui.me.AccountActivity
import cn.lansabex.hyt_android.ui.me.ContactActivity
import cn.lansabex.hyt_android.ui.me.NotifyMessageActivity
import cn.lansabex.hyt_android.ui.me.PersonInfoActivity
import cn.lansabex.hyt_android.ui.me.SettingActivity
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_me.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentMeTest {

    @Before
    fun setUp() {
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三","wx_id":"wx-7"}],
               "notices":[{"user_id":"7","content":"欢迎使用","read":false}]}"""
        )
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
    }

    private fun openMeTab(): Pair<MainActivity, FragmentMe> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // getBottomItem(4) is the fifth tab, the same one as fragments[4]; tapping it makes the
        // fragment create its view.
        main.mainTabBarView.getBottomItem(4).performClick()
        val me = main.fragments[4] as FragmentMe
        // view stays null until the tab is shown, and the name comes from the server, so both are
        // waited for.
        AppTestSupport.idleUntil { me.view != null && me.tvMeName.text.toString() == "张三" }
        return main to me
    }

    @Test
    fun theProfileLoadsIsStoredAndReloadsOnPush() {
        val (main, me) = openMeTab()
        assertEquals("13800000001", me.tvMeMobile.text.toString())
        // The unread notice turns on the message dot.
        assertEquals(View.VISIBLE, me.ivMsgDot.visibility)
        assertEquals("张三", Paper.book().read<MeModel>("meData")!!.name)
        assertEquals("wx-7", Paper.book().read<String>("wxId"))

        // Cleared, so the wait below can only end once the push broadcast has made the tab reload.
        me.tvMeName.text = ""
        // what the push receiver broadcasts when a notification arrives
        main.sendBroadcast(Intent("cn.lansabex.hyt.push").putExtra("data", PushPayload()))
        AppTestSupport.idleUntil { me.tvMeName.text.toString() == "张三" }
    }

    @Test
    fun itsEntriesOpenTheirScreens() {
        val (main, me) = openMeTab()
        me.imgMeEdit.performClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(PersonInfoActivity::class.java.name, edit.component!!.className)
        // The edit screen receives the loaded profile as a serializable extra.
        assertEquals("13800000001", (edit.getSerializableExtra("extra_me_data") as MeModel).mobile)

        for ((entry, screen) in listOf(
            me.llMeMessage to NotifyMessageActivity::class.java,
            me.llMeContact to ContactActivity::class.java,
            me.llMeSetting to SettingActivity::class.java,
            me.llAccountSafe to AccountActivity::class.java
        )) {
            entry.performClick()
            // Each tap must start exactly one screen, which is read and consumed before the next
            // entry is tapped.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
