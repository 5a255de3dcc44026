/*
 * Previews a work in a Tencent WebView loaded from ApiUrls.workPreviewUrl plus the id extra, and
 * offers an edit button. That button opens CreateWorkActivity with the same data and id extras and
 * a from value of "edit". Page scripts can call goCall through the JsToAndroid bridge to dial a
 * number. The back key and the back image both finish the screen and broadcast the reback action,
 * and a setting broadcast, registered for in initViews, also closes it.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.widget.ImageView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseWebActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.widget.WorkShareDialog
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_preview_work.*

@Deprecated("没了")
class PreviewWorkActivity : BaseWebActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_work
    }

    var currentUrl: String = ""

    var dialog: WorkShareDialog? = null
        private set

    override fun getWebView(): WebView {
        return findViewById(R.id.preViewWebView)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the down event of the back key is taken here; other keys and actions fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBroadcastReceived(context: Context?, intent: Intent?) {
        super.onBroadcastReceived(context, intent)
        // With a null intent the nullable equals compares null with the action string and yields
        // false, so nothing happens.
        if (intent?.action.equals("cn.lansabex.hyt_android.setting"))
            finish();
    }

    override fun initViews() {

        setTitleText("预览")
        // The cast throws if the extra is missing or not a ContentBean, so every caller must
        // supply one.
        val workData = intent.getSerializableExtra(PreviewWorkActivity.EXTRA_DATA) as ContentBean

        setupWebView()
        // The bridge is added before loadUrl so the page can reach JsToAndroid from its first
        // script.
        preViewWebView.addJavascriptInterface(PreviewWorkActivity.JsBridge(context), "JsToAndroid")
        // The id is appended as is; a missing extra becomes the text "null" in the URL.
        preViewWebView.loadUrl(ApiUrls.workPreviewUrl + intent.getStringExtra(PreviewWorkActivity.EXTRA_ID))


        tvPreviewEdit.setOnClickListener {
            val intent = Intent(context, CreateWorkActivity::class.java)
            // Extras are copied straight from the launch intent, so the editor gets exactly what
            // this preview was started with.
            intent.putExtra(PreviewWorkActivity.EXTRA_DATA, getIntent().getSerializableExtra(PreviewWorkActivity.EXTRA_DATA))
            intent.putExtra(PreviewWorkActivity.EXTRA_ID, getIntent().getStringExtra(PreviewWorkActivity.EXTRA_ID))
            intent.putExtra("extra_from", "edit")
            startActivity(intent)
        }

        // Registering here is what lets onBroadcastReceived close this preview when the publish
        // screen finishes.
        registerActions(arrayOf("cn.lansabex.hyt_android.setting"))

        findViewById<ImageView>(R.id.imackBack)?.setOnClickListener {
            finish()
            sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
        }
    }

    // Exposed to page scripts as JsToAndroid; the cast in init makes construction throw for any
    // context that is not an Activity.
    class JsBridge internal constructor(val context: Context) {
        val activity: Activity

        init {
            activity = context as Activity
        }

        /*拨打电话*/
        @JavascriptInterface
        fun goCall(phone: String) {
            // An empty number shows a toast and returns before dialing.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(context, "手机号不能为空")
                return
            }
            AppUtils.dial(context, phone);
        }
    }

    companion object {
        const val EXTRA_ID = "extra_id"
        const val EXTRA_DATA = "extra_data"
    }
}
