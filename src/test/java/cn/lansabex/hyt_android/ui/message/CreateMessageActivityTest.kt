package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ChooseWorkModel
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.model.TemplateListModel
import cn.lansabex.hyt_android.util.CryptoUtil
import cn.lansabex.hyt_android.util.click.BoundedList
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import com.google.gson.Gson
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_create_message.*
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Posts [params] to the stand-in's [path] in the signed-in session and returns the answer's data. */
internal fun api(path: String, vararg params: Pair<String, String>): JSONObject {
    val app = RuntimeEnvironment.getApplication()
    val p = JSONObject().put("device", "1").put("id", Paper.book().read<String>("id"))
        .put("token", Paper.book().read<String>("token")).put("sign", object : JsonCallback<Any>(app) {}.generateSign(app))
    for ((k, v) in params) p.put(k, v)
    val form = FormBody.Builder().add("data", CryptoUtil.aesEncrypt(p.toString())).build()
    OkHttpClient().newCall(Request.Builder().url(ApiUrls.baseUrl + path).post(form).build()).execute().use {
        return JSONObject(CryptoUtil.aesDecrypt(JSONObject(it.body()!!.string()).getString("data")))
    }
}

/** The send records as the stand-in lists them, parsed as the app parses them. */
internal fun records(): List<MessageRecordModel> = api("sendRecordList").getJSONArray("list").let { a ->
    (0 until a.length()).map { Gson().fromJson(a.get(it).toString(), MessageRecordModel::class.java) }
}

/** Row [i] of a list, laid out. */
internal fun rowAt(rv: RecyclerView, i: Int): View {
    rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Waits for [done] while the looper's clock runs on, as time does on a phone (the pull-to-refresh starts and
 * ends with delays and animations). */
internal fun waitFor(done: () -> Boolean) =
    AppTestSupport.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

/** Forgets earlier taps: ThrottleGuard's state is static and outlives a test. */
internal fun unthrottle() {
    (ThrottleGuard::class.java.getDeclaredField("recentCalls").apply { isAccessible = true }.get(null) as BoundedList<*>).items.clear()
}

@RunWith(RobolectricTestRunner::class)
class CreateMessageActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123"}],
            "contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002"},
                        {"id":"22","user_id":"7","name":"赵六","mobile":"13900000003"}],
            "works":[{"id":"101","user_id":"7","title":"春季招生","status":2},{"id":"102","user_id":"7","title":"草稿","status":0}],
            "send_records":[
             {"id":"31","user_id":"7","contacts_id":"21,22","name":"李四,赵六","content":"周末见","works_id":"101","created_at":1700000000},
             {"id":"32","user_id":"7","contacts_id":"21","name":"李四","content":"旧作品","works_id":"109","created_at":1700000100}]}"""
        )
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
        unthrottle()
    }

    private fun open(intent: Intent = Intent()) =
        Robolectric.buildActivity(CreateMessageActivity::class.java, intent).setup().get()

    /** Taps [view], answers the screen it started with [data] and returns that screen's intent. */
    private fun pick(activity: Activity, view: View, data: Intent): Intent {
        view.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return started.intent
    }

    @Test
    fun receiversWorkAndTemplateArePickedThenTheMessageIsSent() {
        val a = open()
        val contacts = arrayListOf(ContactModel("李四", "13900000002", "21"), ContactModel("赵六", "13900000003", "22"))
        val toContacts = pick(a, a.llchooseContact, Intent().putExtra("data", contacts))
        assertEquals(SelectMessageReceiverActivity::class.java.name, toContacts.component!!.className)
        assertEquals("已选择2人", a.tvShowContacts.text.toString())

        val work = ChooseWorkModel("", "2", "101", "春季招生", "http://w.cn/101")
        assertEquals(ChooseWorkActivity::class.java.name, pick(a, a.llChooseWork, Intent().putExtra("data", work)).component!!.className)
        assertEquals("春季招生", a.tvWorkName.text.toString())
        assertEquals("15/130", a.leftMsgCnt.text.toString())

        val template = Gson().fromJson("""{"template_id":"41","content":"欢迎光临"}""", TemplateListModel::class.java)
        val toTemplates = pick(a, a.findViewById(R.id.title_layout_tv_right), Intent().putExtra("templateId", "41").putExtra("data", template))
        assertEquals(MessageTemplateListActivity::class.java.name, toTemplates.component!!.className)
        assertEquals("【运通通】欢迎光临", a.tvMessageEdit.text.toString())
        assertEquals("19/130", a.leftMsgCnt.text.toString())

        a.tvSend.performClick()
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("已发送", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "cn.lansabex.hyt_android.refresh.message" })
        val sent = records()[0]
        assertEquals(listOf("欢迎光临", "101"), listOf(sent.content, sent.works_id))
        assertEquals(setOf("21", "22"), sent.contacts_id.split(",").toSet())
    }

    @Test
    fun sendingNeedsTextAndReceiversAndShowsTheServersRefusal() {
        val a = open()
        a.tvSend.performClick()
        assertEquals("短信内容未填写", ShadowToast.getTextOfLatestToast())
        a.tvMessageEdit.setText("【运通通】你好")
        unthrottle()
        a.tvSend.performClick()
        assertEquals("未选择联系人，至少选择一位！", ShadowToast.getTextOfLatestToast())

        pick(a, a.llchooseContact, Intent().putExtra("data", arrayListOf(ContactModel("李四", "13900000002", "21"))))
        pick(a, a.llChooseWork, Intent().putExtra("data", ChooseWorkModel("", "0", "102", "草稿", "")))
        unthrottle()
        a.tvSend.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "该作品未发布" }
        assertFalse(a.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(2, records().size)
    }

    @Test
    fun aRecordFillsTheFormAndItsWorkIsKeptUnlessGone() {
        val (gone, kept) = records()
        val a = open(Intent().putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, kept))
        assertEquals("已选择2人", a.tvShowContacts.text.toString())
        assertEquals("【运通通】周末见", a.tvMessageEdit.text.toString())
        assertEquals("春季招生", a.tvWorkName.text.toString())
        a.llchooseContact.performClick()
        assertEquals("21,22", shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("ids"))
        a.tvSend.performClick()
        waitFor { a.isFinishing }
        assertEquals(listOf("周末见", "101"), records()[0].let { listOf(it.content, it.works_id) })

        val b = open(Intent().putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, gone))
        assertEquals("该作品已被删除", ShadowToast.getTextOfLatestToast())
        assertEquals("", b.tvWorkName.text.toString())
        b.tvSend.performClick()
        waitFor { b.isFinishing }
        assertEquals(listOf("旧作品", ""), records()[0].let { listOf(it.content, it.works_id) })
    }
}
