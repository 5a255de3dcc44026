package cn.lansabex.hyt_android.ui

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.*
import cn.lansabex.hyt_android.receive.PushPayload
import cn.lansabex.hyt_android.ui.home.RecycleBinActivity
import cn.lansabex.hyt_android.util.CryptoUtil
import cn.lansabex.hyt_android.util.click.*
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView
import com.umeng.socialize.ShareAction
import io.paperdb.Paper
import org.json.JSONObject
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import cn.lansabex.hyt_android.ui.work.*
import cn.lansabex.hyt_android.widget.*
import okhttp3.*
import org.junit.Assert.*

/** Posts to the stand-in as the stored session and returns the decrypted data of its answer. */
internal fun api(path: String, vararg params: Pair<String, String>): JSONObject {
    val app = RuntimeEnvironment.getApplication()
    val json = JSONObject().put("id", Paper.book().read("id", "")).put("token", Paper.book().read("token", ""))
        .put("sign", object : JsonCallback<Any>(app) {}.generateSign(app))
    params.forEach { json.put(it.first, it.second) }
    val form = FormBody.Builder().add("data", CryptoUtil.aesEncrypt(json.toString())).build()
    OkHttpClient().newCall(Request.Builder().url(ApiUrls.baseUrl + path).post(form).build()).execute().use {
        return JSONObject(CryptoUtil.aesDecrypt(JSONObject(it.body()!!.string()).getString("data")))
    }
}

internal fun myWorks() = api("myWorks", "page" to "1").getJSONArray("result")

/** Starts the stand-in with user 1 and the other keys of [state], signed in as user 1. */
internal fun signedIn(state: String) {
    AppTestSupport.startServer("""{"users":[{"id":"1","mobile":"13800000001","password":"abc123"}]${if (state.isEmpty()) "" else ",$state"}}""")
    AppTestSupport.freshInstall()
    AppTestSupport.signIn("13800000001", "abc123")
    resetThrottle()
}

/** The dialog of this type shown last. */
internal inline fun <reified T> shownDialog(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

internal fun tipSure() = shownDialog<TipDialog>().findViewById<View>(R.id.dialogSure).performClick()

/** Forgets the taps ThrottleGuard has seen, so a button can be tapped again at once. */
internal fun resetThrottle() = ThrottleGuard::class.java.getDeclaredField("recentCalls").run {
    isAccessible = true
    set(null, BoundedList<ThrottleEntry>(20))
}

/** The page an X5 WebView was told to load. */
internal fun loaded(web: WebView): String = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl

/** Lays the list out and returns its row showing the item at [position]. */
internal fun RecyclerView.row(position: Int): View {
    measure(0, 0)
    layout(0, 0, 1000, 3000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class FragmentHomeTest {
    private lateinit var main: MainActivity
    private lateinit var home: FragmentHome

    @Before
    fun setUp() {
        signedIn(
            """"works":[{"id":"101","user_id":"1","title":"春游","desc":"踏青","status":2,"updated_at":3},
                        {"id":"102","user_id":"1","title":"草稿","status":0,"last_client":"pc","updated_at":2},
                        {"id":"103","user_id":"1","title":"改过","status":1,"updated_at":1}],
               "submissions":[{"works_id":"101","content":{"name":"李四"}}]"""
        )
        ShareAction.setAnswerForTest(ShareAction.ANSWER_NOT_INSTALLED)
    }

    private fun openHome(rows: Int = 3) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = main.fragments[1] as FragmentHome
        AppTestSupport.idleUntil { home.items.size == rows }
    }

    private fun row(id: String) = home.requireView().findViewById<RecyclerView>(R.id.homeRecycler).row(home.items.indexOfFirst { it.id == id })

    private fun v(id: String, view: Int): View = row(id).findViewById(view)

    private fun click(id: String, view: Int) = v(id, view).performClick()

    private fun detail(id: String, key: String) = api("worksDetails", "works_id" to id).getString(key)

    private fun next(): Intent = shadowOf(main).nextStartedActivity

    private fun opens(screen: Class<*>) = next().also { assertEquals(screen.name, it.component!!.className) }

    private fun sheetView(id: Int) = home.shareDialog!!.findViewById<View>(id)

    @Test
    fun rowsShowTheWorksAndTheirButtonsOpenTheirScreens() {
        openHome()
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
        assertNull(shadowOf(main).nextStartedActivity)
        tipSure()
        assertEquals("102", next().getStringExtra("extra_id"))
        click("101", R.id.ivHomeWorkDotMore)
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvSetting).performClick()
        opens(WorkSettingActivity::class.java)
        resetThrottle()
        click("101", R.id.ivHomeWorkDotMore)
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvVisitingData).performClick()
        opens(PvDataActivity::class.java)

        home.rootView.findViewById<View>(R.id.ivRecycleBin).performClick()
        opens(RecycleBinActivity::class.java)
        home.rootView.findViewById<View>(R.id.ivSearchRecycleBin).performClick()
        assertEquals(SearchActivity.FROM_WORK, next().getStringExtra("from"))
    }

    @Test
    fun longPressDeletesTheWorkIntoTheRecycleBin() {
        openHome()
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
        shownDialog<WorkSettingDialog>().findViewById<View>(R.id.tvCopySetting).performClick()
        AppTestSupport.idleUntil { home.items.size == 4 }
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, home.items.count { it.title == "春游" })
    }

    @Test
    fun sharingPublishesFirstUnlessSharedDirectly() {
        openHome()
        click("103", R.id.tvHomeWorkShare)
        shownDialog<TipDialog>().findViewById<View>(R.id.dialogCancle).performClick()
        assertTrue(home.shareDialog!!.isShowing)
        home.shareDialog!!.dismiss()

        click("102", R.id.tvHomeWorkShare)
        tipSure()
        AppTestSupport.idleUntil { home.shareDialog?.isShowing == true }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, v("102", R.id.itemTvUnPublishText).visibility)
        assertEquals("2", detail("102", "status"))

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
        name.setText("")
        sheetView(R.id.tvShareWx).performClick()
        assertEquals("作品标题不能为空", ShadowToast.getTextOfLatestToast())
        name.setText("春游")
        // answered as on a phone without WeChat, then as cancelled
        resetThrottle()
        sheetView(R.id.tvShareWx).performClick()
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast())
        ShareAction.setAnswerForTest(ShareAction.ANSWER_CANCEL)
        sheetView(R.id.tvSharePYQ).performClick()
        assertTrue(home.shareDialog!!.isShowing)

        ShareAction.setAnswerForTest(ShareAction.ANSWER_SUCCESS)
        name.setText("秋游")
        sheetView(R.id.tvShareQQ).performClick()
        AppTestSupport.idleUntil { !home.shareDialog!!.isShowing && home.items.any { it.title == "秋游" } }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        AppTestSupport.idleUntil { detail("101", "share") == "1" }
        ShareAction.setAnswerForTest(ShareAction.ANSWER_NOT_INSTALLED)
    }

    @Test
    fun closingTheShareSheetWithChangesOffersToSaveThem() {
        openHome()
        click("101", R.id.tvHomeWorkShare)
        (sheetView(R.id.etWorkDesc) as EditText).setText("赏花")
        sheetView(R.id.shareClose).performClick()
        tipSure()
        AppTestSupport.idleUntil { !home.shareDialog!!.isShowing }
        assertEquals("赏花", detail("101", "description"))
    }

    @Test
    fun tappingAWorkPreviewsItPublishingADraftFirst() {
        openHome()
        row("101").performClick()
        val preview = shownDialog<TemplatePreviewDialog>()
        assertEquals(ApiUrls.workPreviewUrl + "101&status=2", loaded(preview.findViewById(R.id.webViewTemplate)))
        preview.findViewById<View>(R.id.tvUseTemplate).performClick()
        assertEquals("101", next().getStringExtra("extra_id"))
        assertFalse(preview.isShowing)

        row("102").performClick()
        tipSure()
        AppTestSupport.idleUntil { shownDialog<TemplatePreviewDialog>() != preview }
        assertEquals("102", shownDialog<TemplatePreviewDialog>().workId)
        assertEquals("2", detail("102", "status"))
    }

    @Test
    fun broadcastsUpdateTheRows() {
        openHome()
        main.sendBroadcast(Intent("cn.lansabex.hyt_android.reback").putExtra("wid", "101"))
        AppTestSupport.idleUntil { !home.items[0].formIsRead }
        assertEquals(View.GONE, v("101", R.id.redDot).visibility)

        val push = Gson().fromJson("""{"worksId":"102","formIsRead":true,"formCount":"4"}""", PushPayload::class.java)
        main.sendBroadcast(Intent("cn.lansabex.hyt.push").putExtra("data", push))
        AppTestSupport.idleUntil { home.items[1].formCount == "4" }
        assertEquals(View.VISIBLE, v("102", R.id.redDot).visibility)
    }

    @Test
    fun withoutWorksTheEmptyViewCreatesOne() {
        signedIn("")
        openHome(0)
        AppTestSupport.idleUntil { home.adapter!!.emptyLayout?.visibility == View.VISIBLE }
        home.adapter!!.emptyLayout!!.findViewById<View>(R.id.tvCreateWork).performClick()
        assertEquals("main", next().getStringExtra("extra_from"))
    }
}
