/*
 * Exercises the settings screen: logout, cache clearing, the about and policy pages, and the
 * update check with its download and install hand-off. Most tests use the signed-in state from
 * setUp. The newer-version test restarts the server with a version entry and an APK file, then
 * signs in again, because the update flow needs both. Helpers click() and text() find views by id
 * on the opened activity, and AppTestSupport.idleUntil waits for replies that arrive off the main
 * thread.
 */
package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.ui.login.WebViewActivity
import cn.lansabex.hyt_android.widget.DownloadDialog
import cn.lansabex.hyt_android.widget.UpdateDialog
import io.paperdb.Paper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * Reused inside the server JSON of the update test so that the restarted server still knows
     * the user that signIn uses.
     */
    private val users = """"users":[{"id":"7","mobile":"13800000001","password":"abc123"}]"""

    @Before
    fun setUp() {
        AppTestSupport.signedIn()
    }

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        // The token is kept before logout so the test can put it back later and show the server no
        // longer accepts it.
        val token = Paper.book().read<String>("token")!!
        val activity = open()
        activity.click(R.id.tvLogOut)
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertFalse(confirm.isShowing)
        AppTestSupport.idleUntil { activity.isFinishing }

        assertEquals("退出成功", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, AppTestSupport.nextStarted(activity)!!.component!!.className)
        // Logout leaves empty strings for token and mobile in Paper storage rather than removing
        // the keys.
        assertEquals("", Paper.book().read<String>("token"))
        assertEquals("", Paper.book().read<String>("mobile"))
        Paper.book().write("id", "7")
        Paper.book().write("token", token)
        // Writing back the old id and token and calling user/info returns code 401, which shows
        // the session ended on the server, not only locally.
        assertEquals(401, AppTestSupport.call("user/info").getInt("code"))
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "page.bin")
        // A file of 300 × 1024 bytes makes the shown size differ from 0.0M before clearing.
        cached.writeBytes(ByteArray(300 * 1024))
        val activity = open()
        assertNotEquals("0.0M", activity.text(R.id.tvCache))

        activity.click(R.id.llClearCache)
        // Clearing deletes the files in cacheDir at once, with no wait, and the label drops to
        // 0.0M.
        assertFalse(cached.exists())
        assertEquals("0.0M", activity.text(R.id.tvCache))
    }

    @Test
    fun aboutPolicyAndTermsOpenTheirPages() {
        val activity = open()
        assertEquals("v1.0.1", activity.text(R.id.tvVersionName))
        activity.click(R.id.llAboutUs)
        // The started intent is fed into a real AboutActivity so that its own version label can be
        // checked.
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("运通通1.0.1", about.text(R.id.tvVersion))

        // Both legal pages open in WebViewActivity and differ only in the extra_url and
        // extra_title extras.
        for ((id, url, title) in listOf(
            Triple(R.id.llPolicy, ApiUrls.PRIVACY_POLICY_URL, "隐私政策"),
            Triple(R.id.llUserAgreement, ApiUrls.PROTOCOL_OWNER_URL, "用户协议")
        )) {
            activity.click(id)
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("extra_url"))
            assertEquals(title, page.getStringExtra("extra_title"))
        }
    }

    @Test
    fun checkingWhenCurrentSaysSo() {
        open().click(R.id.llUpdateVersiion)
        // The check is asynchronous, so the test waits for any toast before reading its text.
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().none { it is UpdateDialog })
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // the stand-in serves an APK only when started with one
        val apk = File.createTempFile("hyt", ".apk").apply { writeBytes(ByteArray(200 * 1024) { it.toByte() }) }
        AppTestSupport.startServer("""{$users,"version":{"app_version":"1.0.2","notice":"修复","is_force":"0"}}""", apk)
        AppTestSupport.signIn("13800000001", "abc123")

        val activity = open()
        activity.click(R.id.llUpdateVersiion)
        AppTestSupport.idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val update = ShadowDialog.getLatestDialog()
        assertEquals("V1.0.2", update.findViewById<TextView>(R.id.tvVersionUpdate).text.toString())
        // With is_force "0" the close button stays visible.
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.update_close).visibility)

        update.findViewById<View>(R.id.updateNow).performClick()
        // The update-now button closes the update dialog and shows a DownloadDialog; the install
        // intent comes only after the download finishes.
        assertFalse(update.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() is DownloadDialog)
        AppTestSupport.idleUntil { AppTestSupport.nextStarted(activity)?.action == Intent.ACTION_VIEW }
        val install = AppTestSupport.nextStarted(activity)!!
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file name is built from the version: huoyuntong, then 1.0.2, then _.apk, under
        // temp/camera_photos in the app's Downloads directory.
        val saved = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "temp/camera_photos/huoyuntong1.0.2_.apk")
        assertEquals("huoyuntong1.0.2_.apk", install.data!!.lastPathSegment)
        // Byte-for-byte equality shows the whole APK was written.
        assertArrayEquals(apk.readBytes(), saved.readBytes())
    }
}
