/*
 * Exercises the work editor under Robolectric; its content is a web page that calls back into the
 * app through a JavaScript interface named JsToAndroid. setUp signs in with one work, reads that
 * work back from the myWorks API as JSON, and builds the id, token and device query that page URLs
 * start with. editor builds the activity and fetches the bridge from the shadowed WebView, so the
 * tests can call the page's methods directly. broadcasts lists what the app sent for a given
 * action. The tests cover edit and new modes, publishing, page management, the input box sheet and
 * back handling.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.loaded
import cn.lansabex.hyt_android.AppTestSupport.shownDialog
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.widget.ComponentDialog
import cn.lansabex.hyt_android.widget.EditDialog
import cn.lansabex.hyt_android.widget.ManageDialog
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView
import io.paperdb.Paper
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class CreateWorkActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var work: String
    private lateinit var session: String

    @Before
    fun setUp() {
        signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春游","status":1}]"""
        )
        // The work is read back from the myWorks API, so the tests can build a ContentBean from it
        // and pass the same JSON to issue.
        work = api("myWorks", "page" to "1").getJSONArray("result").getJSONObject(0).toString()
        // The query combines user id 7 from setUp with the token stored at sign-in, giving
        // ?id=7&token=<stored token>&device=1. Both editor URLs the tests expect are
        // ApiUrls.localHomeUrl followed by this query.
        session = "?id=7&token=" + Paper.book().read<String>("token") + "&device=1"
    }

    // The widget wraps a platform WebView. Robolectric's shadow of that inner view holds its web
    // view client and JavaScript interfaces.
    private fun web(editor: CreateWorkActivity) = editor.findViewById<WebView>(R.id.webViewCreateWork).view as android.webkit.WebView

    /** The editor as the "创建" tab opens it, and the bridge object its page calls. */
    private fun editor(intent: Intent = Intent(app, CreateWorkActivity::class.java).putExtra("extra_from", "main")): Pair<CreateWorkActivity, CreateWorkActivity.JsBridge> {
        val editor = Robolectric.buildActivity(CreateWorkActivity::class.java, intent).setup().get()
        // The bridge is looked up by its registered name, so the tests call the same object the
        // page would.
        return editor to shadowOf(web(editor)).getJavascriptInterface("JsToAndroid") as CreateWorkActivity.JsBridge
    }

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    // Editing appends workId and state to the URL. The page's save, dial and back calls then act
    // on the app.
    @Test
    fun editingAWorkLoadsItAndThePageCallsSaveDialAndBack() {
        // from the works list's "编辑"
        val intent = Intent(app, CreateWorkActivity::class.java).putExtra("extra_id", "101").putExtra("extra_from", "edit")
            .putExtra("extra_data", Gson().fromJson(work, ContentBean::class.java))
        val (editor, page) = editor(intent)
        assertEquals(ApiUrls.localHomeUrl + session + "&workId=101&state=1", loaded(editor.findViewById(R.id.webViewCreateWork)))

        page.saveWork()
        // Saving sends exactly one reback broadcast.
        assertEquals(1, broadcasts("cn.lansabex.hyt_android.reback").size)
        page.goCall("")
        // An empty number only shows a toast, while a real number starts a tel: intent.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        page.goCall("13900000002")
        assertEquals("tel:13900000002", shadowOf(editor).nextStartedActivity.data.toString())
        page.backApp()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun issueOpensThePublishPageWhoseDoneClosesTheEditor() {
        val (editor, page) = editor()
        assertEquals(ApiUrls.localHomeUrl + session, loaded(editor.findViewById(R.id.webViewCreateWork)))
        // issue takes the work JSON and opens the publish screen with the work id and the editor's
        // extra_from.
        page.issue(work)
        val toPublish = shadowOf(editor).nextStartedActivity
        assertEquals("101", toPublish.getStringExtra("EXTRA_ID"))
        assertEquals("main", toPublish.getStringExtra("extra_from"))
        val publish = Robolectric.buildActivity(PublishWorkActivity::class.java, toPublish).setup().get()
        assertEquals(ApiUrls.workPreviewUrl + "101&status=2", loaded(publish.findViewById(R.id.webView2)))
        // The preview web view stays visible even when an image fails to load.
        AppTestSupport.finishWithAFailedImage(publish.findViewById(R.id.webView2))
        assertEquals(View.VISIBLE, publish.findViewById<View>(R.id.webView2).visibility)

        publish.findViewById<View>(R.id.tvPagesSetting).performClick()
        val toSettings = shadowOf(publish).nextStartedActivityForResult
        assertEquals("101", (toSettings.intent.getSerializableExtra("extra_data") as ContentBean).id)
        val changed = Gson().fromJson(work.replace("春游", "秋游"), ContentBean::class.java)
        // The settings screen's result under "item" replaces the publish screen's work, changing
        // its title, and one reload.web broadcast is sent.
        shadowOf(publish).receiveResult(toSettings.intent, Activity.RESULT_OK, Intent().putExtra("item", changed))
        assertEquals("秋游", publish.workData!!.title)
        assertEquals(1, broadcasts("cn.lansabex.hyt_android.reload.web").size)

        publish.findViewById<View>(R.id.title_layout_tv_right).performClick()
        // Done on the publish screen finishes it, and once the main loop has run, the editor
        // finishes too.
        AppTestSupport.idleUntil { editor.isFinishing }
        assertTrue(publish.isFinishing)
    }

    @Test
    fun pageManagementAddsDeletesAndReordersPages() {
        val (editor, _) = editor()
        fun manage(item: Int) {
            editor.findViewById<View>(R.id.llMangePage).performClick()
            shownDialog<ManageDialog>().findViewById<View>(item).performClick()
        }
        manage(R.id.llAddPage)
        manage(R.id.llAddPage)
        // Two adds give six entries: the first is of type 0 and the rest are of type 1.
        assertEquals(listOf(0, 1, 1, 1, 1, 1), editor.pages.map { it.type })
        // the last page of a full list, with no add tile after it, counts as 5 of 5
        val pager = editor.findViewById<ViewPager2>(R.id.workBanner).apply { setCurrentItem(5, false) }
        val shown = { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(5)?.itemView?.findViewById<TextView>(R.id.tvCount) }
        AppTestSupport.idleUntil { shown() != null }
        assertEquals("5/5", shown()!!.text.toString())
        pager.setCurrentItem(1, false)
        // With the list full, a further add only shows the toast.
        manage(R.id.llAddPage)
        assertEquals("最大了 不能添加了", ShadowToast.getTextOfLatestToast())
        manage(R.id.llDelPage)
        manage(R.id.llDelPage)
        // After the two deletes five entries remain, and the last one is now of type 2.
        assertEquals(listOf(0, 1, 1, 1, 2), editor.pages.map { it.type })

        manage(R.id.llRangePage)
        val toRange = shadowOf(editor).nextStartedActivityForResult
        val range = Robolectric.buildActivity(WorkPageChangeRangeActivity::class.java, toRange.intent).setup().get()
        // Closing row 0 in the reorder screen and confirming returns the new order, which the
        // editor applies in onActivityResult. Four pages remain, with empty URLs at both ends.
        AppTestSupport.row(range.findViewById(R.id.rangeRecycler), 0).findViewById<View>(R.id.itemIvClose).performClick()
        range.findViewById<View>(R.id.ivSureChange).performClick()
        shadowOf(editor).receiveResult(toRange.intent, shadowOf(range).resultCode, shadowOf(range).resultIntent)
        assertEquals(listOf("", "https://www.oschina.net/", "https://www.sina.com.cn/", ""), editor.pages.map { it.url })

        editor.findViewById<View>(R.id.llMangePageEmptySetting).performClick()
        // The empty-page setting starts the loading page editor with a plain start, and that
        // screen's exit button finishes it.
        val loading = Robolectric.buildActivity(CreateLoadingPageActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        loading.findViewById<View>(R.id.llExit).performClick()
        assertTrue(loading.isFinishing)
    }

    @Test
    fun theInputBoxSheetsMustFillSwitchShowsItsState() {
        // The must-fill switch on the input box sheet starts with the off image and shows the on
        // image after one tap.
        val (editor, _) = editor()
        editor.findViewById<View>(R.id.llSettingComponent).performClick()
        shownDialog<ComponentDialog>().findViewById<View>(R.id.tvComponentInput).performClick()
        val must = shownDialog<EditDialog>().findViewById<ImageView>(R.id.imgMust)
        assertEquals(R.mipmap.ic_bottom_switch_off, shadowOf(must.drawable).createdFromResId)
        must.performClick()
        assertEquals(R.mipmap.ic_bottom_switch_on, shadowOf(must.drawable).createdFromResId)
    }

    @Test
    fun backTapsALoadedPageAndTheSettingBroadcastClosesTheEditor() {
        val (editor, _) = editor()
        // Back closes an editor at once while its page has not reported finishing.
        editor.onBackPressed()
        assertTrue(editor.isFinishing)

        val (other, _) = editor()
        // Calling the client's onPageFinished marks the page as loaded, after which back no longer
        // finishes the editor. The setting broadcast then closes it.
        shadowOf(web(other)).webViewClient.onPageFinished(web(other), ApiUrls.localHomeUrl)
        other.onBackPressed()
        assertFalse(other.isFinishing)
        app.sendBroadcast(Intent("cn.lansabex.hyt_android.setting"))
        AppTestSupport.idleUntil { other.isFinishing }
    }
}
