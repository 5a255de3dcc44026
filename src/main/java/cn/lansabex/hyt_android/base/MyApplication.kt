/*
 * Does process-wide setup and keeps the list of open activities whose last entry is treated as the
 * top activity. onCreate configures OkGo's HTTP client, then Paper storage, then the default
 * refresh header and footer, and starts Umeng and JPush only if the guide_show flag is already
 * stored. initSdksIfGuideShown reads from Paper, so Paper must be initialized before it runs.
 */
package cn.lansabex.hyt_android.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.apkfuns.logutils.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.HttpParams
import cn.jpush.android.api.JPushInterface
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import cn.lansabex.hyt_android.R
import okhttp3.OkHttpClient
import io.paperdb.Paper
import java.net.Proxy
import java.util.concurrent.TimeUnit
import java.util.logging.Level

class MyApplication : Application() {
    /**
     * In milliseconds, used alike for the connect, read and write timeouts.
     */
    val timeout = 15000

    companion object appHelper {
        var activities: MutableList<BaseActivity> = ArrayList()
        fun getTopActivity(): BaseActivity {
            // last() throws NoSuchElementException on an empty list, so a call needs at least one
            // registered activity.
            return activities.last()
        }

        fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Opens this app's details page in the system settings.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }
    }

    private fun initPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)

    }

    private fun initHttp() {
        val headers = HttpHeaders()
        val params = HttpParams()

        val builder = OkHttpClient.Builder()

        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        loggingInterceptor.setColorLevel(Level.INFO)

        // Requests bypass any system proxy.
        builder.proxy(Proxy.NO_PROXY)
        // Turns off HTTP keep-alive through a process-wide system property, not only for this
        // client.
        System.setProperty("http.keepAlive", "false")
        builder.readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
        builder.writeTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
        builder.connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)

        // Caching is off and failed requests are not retried; the common headers and params are
        // empty, so only per-request values are sent.
        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1L).setRetryCount(0).addCommonHeaders(headers).addCommonParams(params)
    }

    private fun initRefreshStyle() {
        // Every SmartRefreshLayout created afterwards gets this header by default, so this has to
        // run before any list screen inflates its layout.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.transparent, R.color.text_333)
            ClassicsHeader(context).setDrawableArrowSize(15f).setTextSizeTitle(14f)
        })
        // Sets a static field, so the no-more-data text changes for every classic footer.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "我是有底限的~"
        SmartRefreshLayout.setDefaultRefreshFooterCreator(com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setDrawableSize(15f).setTextSizeTitle(14f)
        })
    }

    private fun initPaper() {
        Paper.init(this)
    }

    private fun initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setSinaWeibo(
            "YOUR_WEIBO_APP_KEY",
            "YOUR_WEIBO_APP_SECRET",
            "http://sns.whalecloud.com/sina2/callback"
        )
    }

    fun initSdksIfGuideShown() {
        // A missing key reads as false, so a fresh install skips Umeng and JPush until the flag is
        // stored.
        val isShow = Paper.book().read("guide_show", false)!!
        if (isShow) {
            initUmeng()
            initPush()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Logging is enabled unconditionally.
        LogUtils.configAllowLog = true
        initHttp()
        initPaper()
        initRefreshStyle()
        initSdksIfGuideShown()
    }
}
