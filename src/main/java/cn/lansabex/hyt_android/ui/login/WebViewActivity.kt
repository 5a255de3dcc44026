/*
 * Shows a web page whose address and screen title come from intent extras. initViews sets the
 * title and configures the WebView: JavaScript, DOM storage, wide viewport, zoom without on-screen
 * controls, and no cache. It then loads EXTRA_URL if one was given, and UrlLoadingClient keeps
 * followed links inside the same view.
 */
package cn.lansabex.hyt_android.ui.login

import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Function: 加载URL的WebView界面
 */
class WebViewActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    companion object {
        /**
         * Keys that callers use to pass the page address and the screen title.
         */
        const val EXTRA_URL="extra_url"
        const val EXTRA_TITLE="extra_title"
    }

    override fun initViews() {
        // The string template turns a missing title into the text "null" rather than failing.
        setTitleText("${intent.getStringExtra(EXTRA_TITLE)}")
        val chromeClient=TitleChromeClient()

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // 设置允许访问Content URL
        webSettings.allowContentAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        // 不使用内置的缩放控件
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        webView.webChromeClient=chromeClient
        // With no URL extra, nothing is loaded and the view stays blank.
        intent.getStringExtra(EXTRA_URL)?.apply {
            webView.loadUrl(this)
        }
        webView.webViewClient= UrlLoadingClient()
    }

    class TitleChromeClient:WebChromeClient(){
        /**
         * Only forwards to the superclass, so the page title never changes the screen title.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    class UrlLoadingClient: WebViewClient() {
        /**
         * Loads each requested URL in this same view and returns true, telling WebView the
         * navigation was handled here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
