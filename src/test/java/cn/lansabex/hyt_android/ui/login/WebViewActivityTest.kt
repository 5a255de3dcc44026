/*
 * Checks the in-app web page screen under Robolectric. Started with a URL and a title in its
 * intent extras, the screen shows the title in its title bar and loads the URL into its WebView. A
 * link that goes through the screen's WebViewClient is then loaded into that same WebView.
 */
package cn.lansabex.hyt_android.ui.login

import android.content.Intent
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.config.ApiUrls
import kotlinx.android.synthetic.main.activity_web_view.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Before
    fun setUp() {
        // setUp runs before each test, so the server is started and the install is fresh before
        // the activity is built.
        AppTestSupport.startServer()
        AppTestSupport.freshInstall()
    }

    @Test
    fun showsThePageUnderItsTitleAndFollowsLinksInPlace() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("extra_url", ApiUrls.PRIVACY_POLICY_URL)
            .putExtra("extra_title", "隐私政策")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("隐私政策", activity.title_layout_tv_center.text.toString())
        assertEquals(ApiUrls.PRIVACY_POLICY_URL, shadowOf(activity.webView).lastLoadedUrl)
        // Calling the client's shouldOverrideUrlLoading directly stands in for a tapped link. The
        // next assertion passes only if the client loads that URL into the same view.
        activity.webView.webViewClient.shouldOverrideUrlLoading(activity.webView, ApiUrls.PROTOCOL_OWNER_URL)
        assertEquals(ApiUrls.PROTOCOL_OWNER_URL, shadowOf(activity.webView).lastLoadedUrl)
    }
}
