/*
 * Bottom-sheet dialog that previews a work or template page in a Tencent X5 WebView and offers one
 * action button. onCreate configures the WebView and registers the "JsToAndroid" bridge. It
 * attaches a PreviewWebViewClient and loads a preview URL chosen by buttonText, and buttonText
 * also decides what the action button opens. The client and the retry view share loading and
 * visibility state: the page stays invisible from start until it finishes without a main-frame
 * error. show() must run super.show() first, because on the first show that call runs onCreate,
 * which sets mContext, and the window sizing reads mContext.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.ui.work.CreateWorkActivity
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.ScreenUtils

import com.bumptech.glide.Glide
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class TemplatePreviewDialog(activity: BaseActivity,
                            val workId: String?,
                            val buttonText: String,
                            val content:ContentBean?)      : Dialog(activity, R.style.Theme_MaterialComponents_Light_BottomSheetDialog){

    private lateinit var mContext:Context
    /**
     * Set to true when a page finishes loading without an error; nothing in this class resets it.
     */
    var pageIsFinish: Boolean = false
    /**
     * Kept so it can be handed to PreviewWebViewClient, which uses it to show toasts.
     */
    val activity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_template_preview)
        findViewById<ImageView>(R.id.imgCancleTemplate).setOnClickListener { dismiss() }

        showLoading()
        // Passing 0 removes the WebView's background resource.
        findViewById<WebView>(R.id.webViewTemplate).setBackgroundResource(0)
        findViewById<WebView>(R.id.webViewTemplate).settings.apply {
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true
            setLoadsImagesAutomatically(true)
            domStorageEnabled = true
            setSupportZoom(false)
            // The preview is always fetched from the network rather than from the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        mContext = context

        //修改webView的高度
        findViewById<TextView>(R.id.tvTitleTemplate).postDelayed(object :Runnable{
            override fun run() {
                val location = IntArray(2)
                findViewById<TextView>(R.id.tvTitleTemplate).getLocationInWindow(location)
                val mWebViewHeight = location[1] - ScreenUtils.dp2px(mContext, 65f)
                findViewById<WebView>(R.id.webViewTemplate).layoutParams.height = mWebViewHeight
                //将宽度也改为标准宽度
                val webViewWidth = mWebViewHeight * 0.6f
                val mWeblLayoutParams: LinearLayout.LayoutParams = findViewById<WebView>(R.id.webViewTemplate).layoutParams as LinearLayout.LayoutParams
                val margin = ((ScreenUtils.getScreenWidth(mContext)-webViewWidth)/2).toInt()
                mWeblLayoutParams.leftMargin =margin
                mWeblLayoutParams.rightMargin =margin
            }
        },10)

        //webView长按事件失效
        findViewById<WebView>(R.id.webViewTemplate).isLongClickable = true
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        findViewById<WebView>(R.id.webViewTemplate).setOnLongClickListener (ConsumeLongClickListener)
        // Registered before loadUrl, so the page's scripts can call window.JsToAndroid.goCall.
        findViewById<WebView>(R.id.webViewTemplate).addJavascriptInterface(JsBridge(getContext()), "JsToAndroid")

        val errorView: EmptyAndRetryView? = findViewById<EmptyAndRetryView>(R.id.errorWebRetry)
        // A retry reloads the same URL, and onPageStarted then clears hasError and shows the
        // loading view again.
        errorView?.setRetryClickCallBack(object : EmptyAndRetryView.RetryCallback {
            override fun onRetry(type: Int) {
                findViewById<WebView>(R.id.webViewTemplate).reload()
            }
        })
        findViewById<WebView>(R.id.webViewTemplate).webViewClient = PreviewWebViewClient(activity, errorView)
        // The URL is workPreviewUrl + workId plus query flags, so workPreviewUrl is expected to
        // end in a form that accepts these suffixes. "立即使用" gets status=0&istemp=0, and any other
        // text gets status=2.
        if (buttonText == "立即使用") {
            findViewById<WebView>(R.id.webViewTemplate)
                .loadUrl(ApiUrls.workPreviewUrl + workId + "&status=0&istemp=0")
        } else {
            findViewById<WebView>(R.id.webViewTemplate)
                .loadUrl(ApiUrls.workPreviewUrl + workId + "&status=2")
        }

        findViewById<TextView>(R.id.tvTitleTemplate).text = content?.title
        findViewById<TextView>(R.id.tvUseTemplate).text = buttonText

        // The same strings choose the click behaviour. Any button text other than "立即使用" or "编辑"
        // leaves the button without a listener.
        if (buttonText == "立即使用") {
            findViewById<TextView>(R.id.tvUseTemplate).setOnClickListener {
                val intent = Intent(getContext(), CreateWorkActivity::class.java)
                intent.putExtra("extra_id", workId) //模板ID
                intent.putExtra("extra_data", content)
                intent.putExtra("extra_from", "template")
                getContext().startActivity(intent)
                dismiss()
            }
        } else if (buttonText == "编辑") {
            findViewById<TextView>(R.id.tvUseTemplate).setOnClickListener {
                // Works last saved from the "pc" client first show a TipDialog. CreateWorkActivity
                // starts only when its confirm button is pressed, and that intent takes its id
                // from content.id instead of workId.
                if (content?.last_client == "pc"){
                    val dialog = TipDialog(getContext(),"温馨提示","此作品为电脑端作品，如果要在APP进行修改，文本样式可能会发生较大变化，建议您到电脑端编辑。")
                    dialog.apply {
                        setButtonTexts("暂不修改","坚持编辑")
                        show()
                        setOnSureClickListener(object :TipDialog.TipClickListener{
                            override fun onClick() {
                                val mIntent = Intent(this@TemplatePreviewDialog.getContext(), CreateWorkActivity::class.java)
                                    .putExtra("extra_id",content?.id)
                                    .putExtra("extra_from","edit")
                                    .putExtra("extra_data", content)
                                this@TemplatePreviewDialog.getContext().startActivity(mIntent)
                                dialog.dismiss()
                            }
                        })
                    }

                } else{
                    val intent = Intent(getContext(), CreateWorkActivity::class.java)
                    intent.putExtra("extra_data", content)
                    intent.putExtra("extra_id", workId)
                    intent.putExtra("extra_from", "edit")
                    getContext().startActivity(intent)
                    dismiss()
                }
            }
        }
    }
    override fun show() {
        super.show()
        // The height is the screen height minus 50dp and the status bar height, so the sheet stops
        // short of the top; the width fills the screen.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,  ScreenUtils.getScreenHeight(mContext)-ScreenUtils.dp2px(mContext,50f)-ScreenUtils.getStatusBarHeight(mContext))  //这里是高度
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
    }

    /**
     * Callbacks arrive in this order: onPageStarted, any onReceivedError, then onPageFinished.
     * hasError carries a failure from an error callback to the finish callback, so a failed load
     * stays hidden behind the error view instead of being revealed.
     */
    inner class PreviewWebViewClient(context: BaseActivity,errorView: EmptyAndRetryView?) : WebViewClient() {
        var hasError = false
        val activity = context
        val errorView = errorView
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoading()
            view?.visibility = View.INVISIBLE
            hasError = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideLoading()
            if (hasError) {
                view?.visibility = View.INVISIBLE
            } else {
                pageIsFinish = true
                view?.visibility = View.VISIBLE
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Only the page itself failing counts; a failed image or script leaves the page shown.
            if (request?.isForMainFrame == false) return
            errorView?.showError(true)
            hasError = true
            // The toast appears only on API 23 and later; on older versions this path still shows
            // the error view and sets hasError. ERROR_TIMEOUT is the constant inherited from
            // WebViewClient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error?.errorCode == ERROR_TIMEOUT) {
                    ToastUtils.showToast(activity, "连接超时")
                } else {
                    ToastUtils.showToast(activity, error?.description.toString())
                }
            }
        }

        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
            // Cancelling aborts the load on any certificate error, and no error page is shown by
            // this method.
            sslErrorHandler?.cancel()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Any URL containing "tel:" is swallowed: returning true without loading means nothing
            // happens in the WebView. Every other URL is reloaded into this same view.
            if (request?.url?.toString()?.contains("tel:") == true) {
                return true
            }
            view?.loadUrl(request?.url.toString())
            return true
        }

        /**
         * This older overload has no main-frame check, so any error reported here marks the whole
         * page as failed. Its non-timeout toast shows the failing URL instead of the description.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            hasError = true
            errorView?.showError(true)
            if (errorCode == ERROR_TIMEOUT) {
                ToastUtils.showToast(activity, "连接超时")
            } else {
                ToastUtils.showToast(activity, failingUrl.toString())
            }

        }
    }
    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
    }

    /**
     * The animated loading image is loaded with Glide on each call, including every page start.
     */
    private fun showLoading() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
        Glide.with(getContext()).load(R.mipmap.oa_loading_111).into(findViewById<ImageView>(R.id.ivLoading))
    }

    class JsBridge(var context: Context) {
        //电话
        @JavascriptInterface
        fun goCall(phone: String) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(context, "手机号不能为空")
                return
            }
            AppUtils.dial(context, phone)
        }
    }
}
