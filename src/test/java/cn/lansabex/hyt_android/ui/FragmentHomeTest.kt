/*
 * Tests the home tab's list of works. setUp gives user 7 three works: 101 is published, 102 is a
 * draft last edited on the PC, and 103 is published with changes. Work 101 also has one form
 * submission. Each test opens MainActivity and waits until the list holds its rows. It then taps
 * parts of a row, found by work id, and checks the screen started, the dialog shown, the toast, or
 * the work's state read back through worksDetails. A second quick tap on the same control needs
 * unthrottle first, or ThrottleGuard drops it.
 */
package cn.lansabex.hyt_android.ui

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.loaded
import cn.lansabex.hyt_android.AppTestSupport.shownDialog
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.AppTestSupport.tipSure
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.receive.PushPayload
import cn.lansabex.hyt_android.ui.home.RecycleBinActivity
import com.google.gson.Gson
import com.umeng.socialize.ShareAction
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import cn.lansabex.hyt_android.ui.work.*
import cn.lansabex.hyt_android.widget.*
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class FragmentHomeTest {
    private lateinit var main: MainActivity
    private lateinit var home: FragmentHome

    @Before
    fun setUp() {
        // updated_at values 3, 2 and 1 put the rows in the order 101, 102, 103;
        // broadcastsUpdateTheRows relies on this through items[0] and items[1].
        signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","desc":"踏青","status":2,"updated_at":3},
                        {"id":"102","user_id":"7","title":"草稿","status":0,"last_client":"pc","updated_at":2},
                        {"id":"103","user_id":"7","title":"改过","status":1,"updated_at":1}],
               "submissions":[{"works_id":"101","content":{"name":"李四"}}]"""
        )
    }

    private fun openHome(rows: Int = 3) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = main.fragments[1] as FragmentHome
        // Rows arrive from the server asynchronously; pass 0 when the list is expected to be
        // empty.
        AppTestSupport.idleUntil { home.items.size == rows }
    }

    // Finds the row by work id; an unknown id gives index -1, and AppTestSupport.row then throws.
    private fun row(id: String) = AppTestSupport.row(home.requireView().findViewById(R.id.homeRecycler), home.items.indexOfFirst { it.id == id })

    private fun v(id: String, view: Int): View = row(id).findViewById(view)

    private fun click(id: String, view: Int) = v(id, view).performClick()

    private fun detail(id: String, key: String) = api("worksDetails", "works_id" to id).getString(key)

    // Each call consumes the next activity main started, so the asserts must read them in the
    // order they were started.
    private fun next(): Intent = shadowOf(main).nextStartedActivity

    private fun opens(screen: Class<*>) = next().also { assertEquals(screen.name, it.component!!.className) }

    // !! throws if no share sheet has been opened yet.
    private fun sheetView(id: Int) = home.shareDialog!!.findViewById<View>(id)

    @Test
    fun rowsShowTheWorksAndTheirButtonsOpenTheirScreens() {
        openHome()
        // Published 101 hides the label while draft 102 and changed 103 show it; 101's red dot
        // marks its unread submission.
        assertEquals(View.GONE, v("101", R.id.itemTvUnPublishText).visibility)
        assertEquals("未发布", row("102").findViewById<TextView>(R.id.itemTvUnPublishText).text)
        assertEquals("有变更", row("103").findViewById<TextView>(R.id.itemTvUnPublishText).text)
        assertEquals(View.VISIBLE, v("101", R.id.redDot).visibility)

        click("101", R.id.llvisitors)
        assertEquals("101", opens(PvDataActivity::class.java).getStringExtra("extra_id"))
        click("101", R.id.llSheetData)
        assertEquals("101", opens(SheetDataActivity::class.java).getStringExtra("extra_id"))
        click("101", R.id.tvHomeWorkEdit)
        assertEquals("edit", opens(CreateWorkActivity::class.java).getStringExtra("extra_from"))
        // a work made on the PC asks first
        click("102", R.id.tvHomeWorkEdit)
        // Nothing starts until the tip dialog is confirmed.
        assertNull(shadowOf(main).nextStartedActivity)
        tipSure()
        assertEquals("102", next().getStringExtra("extra_id"))
        click("101", R.id.ivHomeWorkDotMore)
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvSetting).performClick()
        opens(WorkSettingActivity::class.java)
        // The second tap on 101's more button comes within ThrottleGuard's window, so its memory
        // is cleared first.
        unthrottle()
        click("101", R.id.ivHomeWorkDotMore)
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvVisitingData).performClick()
        opens(PvDataActivity::class.java)

        home.rootView.findViewById<View>(R.id.ivRecycleBin).performClick()
        opens(RecycleBinActivity::class.java)
        home.rootView.findViewById<View>(R.id.ivSearchRecycleBin).performClick()
        // The search icon passes FROM_WORK as from; the screen class itself isn't checked.
        assertEquals(SearchActivity.FROM_WORK, next().getStringExtra("from"))
    }

    @Test
    fun longPressDeletesTheWorkIntoTheRecycleBin() {
        openHome()
        // A long press asks first; after sure, the server moves 102 to the recycle bin, the list
        // drops to two rows, and the bin's first page lists 102 first.
        row("102").performLongClick()
        tipSure()
        AppTestSupport.idleUntil { home.items.size == 2 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("102", api("myWorksRecycleBin", "page" to "1").getJSONArray("result").getJSONObject(0).getString("id"))
    }

    @Test
    fun copyFromTheSettingsSheetAddsACopyToTheList() {
        openHome()
        click("101", R.id.ivHomeWorkDotMore)
        // Copy has the server add a copy of 101, so the reloaded list has four rows, two of them
        // titled like 101.
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvCopySetting).performClick()
        AppTestSupport.idleUntil { home.items.size == 4 }
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, home.items.count { it.title == "春游" })
    }

    @Test
    fun sharingPublishesFirstUnlessSharedDirectly() {
        openHome()
        // 103 has unpublished changes, so share asks first; cancel still opens the sheet without
        // publishing.
        click("103", R.id.tvHomeWorkShare)
        shownDialog<TipDialog>().findViewById<View>(R.id.dialogCancle).performClick()
        assertTrue(home.shareDialog!!.isShowing)
        home.shareDialog!!.dismiss()

        // For draft 102, sure publishes first, and the sheet opens only once the server has
        // answered.
        click("102", R.id.tvHomeWorkShare)
        tipSure()
        AppTestSupport.idleUntil { home.shareDialog?.isShowing == true }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        // The row's label is hidden and the server reports status 2.
        assertEquals(View.GONE, v("102", R.id.itemTvUnPublishText).visibility)
        assertEquals("2", detail("102", "status"))

        // The link is built from workPreviewUrl, the id and the status, and is read back from the
        // real ClipboardManager.
        sheetView(R.id.tvShareCopyLink).performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "复制成功" }
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        assertEquals(ApiUrls.workPreviewUrl + "102&status=2", clipboard.text.toString())
    }

    @Test
    fun shareButtonsSaveChangesAndFollowThePlatformsAnswer() {
        openHome()
        click("101", R.id.tvHomeWorkShare)
        val name = sheetView(R.id.etWorkName) as EditText
        // An empty title is refused before any platform is asked.
        name.setText("")
        sheetView(R.id.tvShareWx).performClick()
        assertEquals("作品标题不能为空", ShadowToast.getTextOfLatestToast())
        name.setText("春游")
        // answered as on a phone without WeChat, then as cancelled
        unthrottle()
        sheetView(R.id.tvShareWx).performClick()
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast())
        // From here on, the share SDK answers that the share was cancelled, so the sheet stays
        // open.
        ShareAction.setAnswerForTest(ShareAction.ANSWER_CANCEL)
        sheetView(R.id.tvSharePYQ).performClick()
        assertTrue(home.shareDialog!!.isShowing)

        ShareAction.setAnswerForTest(ShareAction.ANSWER_SUCCESS)
        name.setText("秋游")
        // A successful share first saves the new title; then the sheet closes and the row shows
        // the title.
        sheetView(R.id.tvShareQQ).performClick()
        AppTestSupport.idleUntil { !home.shareDialog!!.isShowing && home.items.any { it.title == "秋游" } }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        // share only becomes 1 on the server after the success answer, so the test polls for it.
        AppTestSupport.idleUntil { detail("101", "share") == "1" }
    }

    @Test
    fun closingTheShareSheetWithChangesOffersToSaveThem() {
        openHome()
        click("101", R.id.tvHomeWorkShare)
        (sheetView(R.id.etWorkDesc) as EditText).setText("赏花")
        // while the work is in the bin, a share's save fails and the change stays unsaved
        AppTestSupport.call("removeWorks", "works_id" to "101")
        // With the work in the bin, the save before sharing fails with this toast, and the
        // description change stays in the sheet.
        sheetView(R.id.tvShareQQ).performClick()
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "作品不存在" }
        // Restored, so that the save when the sheet closes can succeed.
        AppTestSupport.call("restoreWorks", "works_id" to "101")
        // Closing with unsaved changes offers to save them; sure saves, and then the sheet closes.
        sheetView(R.id.shareClose).performClick()
        tipSure()
        AppTestSupport.idleUntil { !home.shareDialog!!.isShowing }
        assertEquals("赏花", detail("101", "description"))
    }

    @Test
    fun tappingAWorkPreviewsItPublishingADraftFirst() {
        openHome()
        // Tapping a published work shows the preview dialog on the work's preview URL with its
        // status.
        row("101").performClick()
        val preview = shownDialog<TemplatePreviewDialog>()
        assertEquals(ApiUrls.workPreviewUrl + "101&status=2", loaded(preview.findViewById(R.id.webViewTemplate)))
        // A failed image must not hide the web view, as the next line checks.
        AppTestSupport.finishWithAFailedImage(preview.findViewById(R.id.webViewTemplate))
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.webViewTemplate).visibility)
        // Use closes the preview and opens the work by its id.
        preview.findViewById<View>(R.id.tvUseTemplate).performClick()
        assertEquals("101", next().getStringExtra("extra_id"))
        assertFalse(preview.isShowing)

        row("102").performClick()
        tipSure()
        // Draft 102 is published first, and its preview opens only after the server answers, so
        // the test waits for a dialog other than the first one.
        AppTestSupport.idleUntil { shownDialog<TemplatePreviewDialog>() != preview }
        assertEquals("102", shownDialog<TemplatePreviewDialog>().workId)
        assertEquals("2", detail("102", "status"))
    }

    @Test
    fun broadcastsUpdateTheRows() {
        openHome()
        // The reback broadcast clears formIsRead for wid 101, which hides its red dot.
        main.sendBroadcast(Intent("cn.lansabex.hyt_android.reback").putExtra("wid", "101"))
        AppTestSupport.idleUntil { !home.items[0].formIsRead }
        assertEquals(View.GONE, v("101", R.id.redDot).visibility)

        // The payload as the receiver passes it on; its counts are copied onto row 102, which then
        // shows the dot.
        val push = Gson().fromJson("""{"worksId":"102","formIsRead":true,"formCount":"4"}""", PushPayload::class.java)
        main.sendBroadcast(Intent("cn.lansabex.hyt.push").putExtra("data", push))
        AppTestSupport.idleUntil { home.items[1].formCount == "4" }
        assertEquals(View.VISIBLE, v("102", R.id.redDot).visibility)
    }

    @Test
    fun withoutWorksTheEmptyViewCreatesOne() {
        // Restarts the server with user 7 only, replacing the works from setUp.
        signedIn("")
        openHome(0)
        AppTestSupport.idleUntil { home.adapter!!.emptyLayout?.visibility == View.VISIBLE }
        // The empty view's create button opens creation with main as from.
        home.adapter!!.emptyLayout!!.findViewById<View>(R.id.tvCreateWork).performClick()
        assertEquals("main", next().getStringExtra("extra_from"))
    }
}
