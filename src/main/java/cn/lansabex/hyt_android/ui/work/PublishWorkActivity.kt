/*
 * Shows the publish view of a work in a WebView loaded from ApiUrls.workPreviewUrl, the id extra
 * and "&status=2", and lets the user open WorkSettingActivity or finish. Settings are started with
 * request code 10001; a RESULT_OK reply replaces workData with the returned "item", reloads the
 * page and broadcasts a web reload. workData starts from the EXTRA_DATA extra and is what later
 * settings launches receive, so edits carry forward. The done button broadcasts setting and
 * reback, which closes a listening PreviewWorkActivity, and then finishes this screen.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseWebActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_publish_work.*

//作品发布
class PublishWorkActivity : BaseWebActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_publish_work
    }

    override fun getWebView(): WebView {
        return findViewById<WebView>(R.id.webView2)
    }

    // Latest work data: taken from the launch intent and replaced by each successful settings
    // result.
    var workData: ContentBean?=null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 &&  resultCode == Activity.RESULT_OK){
            // A result without a ContentBean under "item" makes this cast throw, since null cannot
            // become the non-null type.
            workData=data?.getSerializableExtra("item") as ContentBean
            webView2.reload()
            context.sendBroadcast(Intent("cn.lansabex.hyt_android.reload.web"))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks the WebView history; only with none left does it finish and then also
        // pass the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView2.canGoBack()) {
                webView2.goBack()
                return true
            }
            finish();
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initViews() {
        workData=intent.getSerializableExtra(EXTRA_DATA) as ContentBean
        setTitleText("发布")
        // A reback broadcast goes out as soon as this screen sets up its views.
        context.sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
        setRightText("完成") {
            // Returns early when ThrottleGuard reports this tap as throttled, so the broadcasts
            // and finish are skipped for that tap.
            if (ThrottleGuard.isThrottled(it)){
                return@setRightText
            }
            context.sendBroadcast(Intent("cn.lansabex.hyt_android.setting"))
            context.sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
            finish()
        }
        setupWebView()
        webView2.addJavascriptInterface(JsBridge(context), "JsToAndroid")
        webView2.loadUrl(ApiUrls.workPreviewUrl + intent.getStringExtra(EXTRA_ID) + "&status=2")
        tvPagesSetting.setOnClickListener {
            val intent=Intent(context,WorkSettingActivity::class.java)

            // The launch extra is put first and then overwritten by workData when present, so
            // settings get the newest data.
            if (this@PublishWorkActivity.intent.hasExtra(EXTRA_DATA))
                intent.putExtra(EXTRA_DATA,this@PublishWorkActivity.intent.getSerializableExtra(EXTRA_DATA))

            if (workData!=null)
                intent.putExtra(EXTRA_DATA,workData)

            // The from and id values are passed through unchanged from this screen's own intent.
            intent.putExtra(EXTRA_FROM_,getIntent().getStringExtra(EXTRA_FROM_))
            intent.putExtra(EXTRA_ID,getIntent().getStringExtra(EXTRA_ID))
            // 10001 is the code onActivityResult matches to take the settings result.
            startActivityForResult(intent,10001)
        }
    }

    // Registered as JsToAndroid; the cast in init makes construction throw for any context that is
    // not an Activity.
    class JsBridge internal constructor(val context: Context) {
        val activity: Activity

        init {
            activity = context as Activity
        }

        /*拨打电话*/
        @JavascriptInterface
        fun goCall(tel: String) {
            // An empty number shows a toast and returns before dialing.
            if (TextUtils.isEmpty(tel)) {
                ToastUtils.showToast(context, "手机号不能为空")
                return
            }
            AppUtils.dial(context, tel);
        }
    }

    companion object {
        /**
         * The value differs from PreviewWorkActivity.EXTRA_ID ("extra_id") while EXTRA_DATA
         * matches, so an id must be put under the key of the activity that reads it.
         */
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_DATA = "extra_data"
        const val EXTRA_FROM_ = "extra_from"
    }
}
