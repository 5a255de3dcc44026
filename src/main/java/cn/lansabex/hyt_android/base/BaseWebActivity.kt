/*
 * Sets up a subclass's WebView and watches page loads so that a failed main page is covered by an
 * error view with a retry. setupWebView looks up R.id.webError and installs ErrorWebClient, so it
 * needs the subclass layout to be in place. When a page starts, the client shows the loading
 * indicator, hides the WebView and clears its error flag. Main-frame errors set the flag, and when
 * the page finishes the WebView stays hidden on error, or is shown and loaded is set otherwise.
 */
package cn.lansabex.hyt_android.base

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.widget.EmptyAndRetryView
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

abstract class BaseWebActivity : BaseActivity() {
    abstract fun getWebView(): WebView
    /**
     * Set once a page finishes without error; nothing here resets it.
     */
    var loaded = false
    open fun setupWebView() {
        val setting = getWebView().settings
        setting.javaScriptEnabled = true //启用JS脚本，JS支持
        setting.useWideViewPort = true // 支持viewport
        setting.loadWithOverviewMode = true // 缩放至屏幕大小
        setting.allowFileAccess = true // 设置允许访问文件数据
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.loadsImagesAutomatically = true // 支持自动加载图片
        setting.domStorageEnabled = true
        setting.setSupportZoom(false)// 不支持缩放

        getWebView().isLongClickable = true
        // The listener returns true for every long press, so the WebView's own long-press handling
        // does not run.
        getWebView().setOnLongClickListener(ConsumeLongClickListener)

        val errorView = findViewById<EmptyAndRetryView>(R.id.webError)
        errorView?.setRetryClickCallBack(object : EmptyAndRetryView.RetryCallback {
            override fun onRetry(type: Int) {
                getWebView().reload()
            }

        })
        // errorView is null when the layout has no webError view; the client then only tracks
        // hasError.
        getWebView().setWebViewClient(ErrorWebClient(context as BaseActivity, errorView))
    }

    object ConsumeLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            return true
        }

    }

    inner class ErrorWebClient(
        val activity: BaseActivity,
        val errorView: EmptyAndRetryView?
    ) : WebViewClient() {
        /**
         * Cleared on each page start and read when that page finishes; the error callbacks set it
         * in between.
         */
        var hasError = false

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Any URL containing tel: is swallowed: returning true without loading means nothing
            // happens for it.
            if (request?.url != null && request.url.toString().contains("tel:")) {
                return true
            }
            // Every other URL loads in this same WebView.
            view?.loadUrl(request?.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.hideLoading()

            if (hasError) { // error, hide webView
                view?.setVisibility(View.INVISIBLE)
            } else {
                loaded = true
                view?.setVisibility(View.VISIBLE)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            activity.showLoading()
            // The view stays hidden while loading, so a failing page's own error content never
            // shows.
            view?.setVisibility(View.INVISIBLE)
            hasError = false
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only the page itself failing counts; a failed image or script leaves the page shown.
            if (request?.isForMainFrame == false) return
            errorView?.showError(true)
            hasError = true
            // errorCode on WebResourceError is only read on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error?.errorCode == WebViewClient.ERROR_TIMEOUT) {
                    ToastUtils.showToast(activity, "连接超时")
                }
            }
        }

        /**
         * This overload carries no request, so every error it reports counts as a page failure.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            hasError = true
            errorView?.showError(true)

            if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                ToastUtils.showToast(activity, "连接超时")
            }
        }
    }

}
