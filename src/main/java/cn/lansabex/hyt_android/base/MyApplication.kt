package cn.lansabex.hyt_android.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import c.e.a.m.c_2
import cn.jpush.android.api.JPushInterface
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import cn.lansabex.hyt_android.R
import f.z
import io.paperdb.Paper
import java.net.Proxy
import java.util.concurrent.TimeUnit
import java.util.logging.Level

class MyApplication : Application() {
    val timeout = 15000

    companion object {
        /**
         * Activity stack with the top activity last. getTopActivity throws if the list is empty.
         */
        var activities: MutableList<BaseActivity> = ArrayList()
        fun getTopActivity(): BaseActivity {
            return activities.last()
        }

        fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package:" URI opens this app's own details page in system settings.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        }
    }

    private fun initPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)

    }

    /**
     * timeout is in milliseconds: 15000 gives 15 s, applied to three builder timeouts below.
     */
    private fun initHttp() {
        val headers = c.e.a.m.a_2()
        val params = c_2()

        val builder = z.b_2()

        val loggingInterceptor = c.e.a.l.a_2("OkGo")
        loggingInterceptor.i(c.e.a.l.a_2.a_3.BODY)
        loggingInterceptor.h(Level.INFO)

        // Requests bypass any proxy configured on the device.
        builder.z(Proxy.NO_PROXY)
        // A JVM-wide system property, so it applies to the whole process and not just this client.
        System.setProperty("http.keepAlive", "false")
        builder.C(timeout.toLong(), TimeUnit.MILLISECONDS)
        builder.J(timeout.toLong(), TimeUnit.MILLISECONDS)
        builder.i(timeout.toLong(), TimeUnit.MILLISECONDS)

        // headers and params start empty and become the shared defaults for every request.
        c.e.a.b_2.p().t(this).A(builder.d()).y(c.e.a.e.b_2.NO_CACHE).z(-1L).B(0).a(headers).b(params)
    }

    private fun initRefreshStyle() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(com.scwang.smartrefresh.layout.b.b_2 { context, layout ->
            layout.M(R.color.transparent, R.color.text_333)
            ClassicsHeader(context).w(15f).G(14f)
        })
        ClassicsFooter.A = "我是有底限的~"
        SmartRefreshLayout.setDefaultRefreshFooterCreator(com.scwang.smartrefresh.layout.b.a_2 { context, layout ->
            ClassicsFooter(context).z(15f).G(14f)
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

    /**
     * Push and Umeng start only once the "guide_show" flag is stored as true, so a first launch
     * skips them. The read defaults to false when the key is absent.
     */
    fun initSdksIfGuideShown() {
        val isShow = Paper.book().read("guide_show", false)!!
        if (isShow) {
            initUmeng()
            initPush()
        }
    }

    /**
     * initPaper must run before initSdksIfGuideShown, which reads from Paper.
     */
    override fun onCreate() {
        super.onCreate()
        com.apkfuns.logutils.c_2.b = true
        initHttp()
        initPaper()
        initRefreshStyle()
        initSdksIfGuideShown()
    }
}
