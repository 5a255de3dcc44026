/*
 * Builds the settings screen, showing the version name and cache size and wiring rows to logout,
 * the about page, cache clearing, an update check and two web pages. Every click handler first
 * asks ThrottleGuard.isThrottled with the clicked view and returns early when it is true. Logout
 * runs from a ConfirmDialog confirm into requestLogout, which posts to the logout endpoint, keeps
 * a loading indicator up from onStart to onFinish, and then calls clearSessionAndLogin to finish
 * the tracked activities, blank the stored Paper fields and open LoginActivity. The update check
 * posts the current version name and passes the returned UpdateModel to
 * AppSession.showUpdateDialog.
 */
package cn.lansabex.hyt_android.ui.me

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.UpdateModel
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.ui.login.WebViewActivity
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.ConfirmDialog
import com.apkfuns.logutils.LogUtils
import io.paperdb.Paper

class SettingActivity : BaseActivity() {
    /**
     * Request code sent with the storage permission request below.
     */
    private val permissionRequestCode = 2

    override fun getLayoutId() = R.layout.activity_setting

    override fun initViews() {
        setTitleText("更多设置")
        val tvVersionName = findViewById<TextView>(R.id.tvVersionName)
        // The label is the version name prefixed with "v", so version 1.2.0 shows as "v1.2.0".
        tvVersionName.text = "v" + AppUtils.getVersionName(context)
        findViewById<TextView>(R.id.tvLogOut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                ConfirmDialog(context, object : ConfirmDialog.ConfirmCallback {
                    override fun confirm() {
                        requestLogout()
                    }
                }).show()
            }
        })
        // Both branches fill tvCache the same way. The permission request is asynchronous, so the
        // size is read right away and does not wait for the user's answer. If getCacheSize throws,
        // the stack trace is printed and the label keeps its layout text.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
            try {
                val tvCache = findViewById<TextView>(R.id.tvCache)
                tvCache.text = AppUtils.getCacheSize(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else { //直接执行相应操作了
            try {
                val tvCache = findViewById<TextView>(R.id.tvCache)
                tvCache.text = AppUtils.getCacheSize(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val aboutUs = Intent(context, AboutActivity::class.java)
            startActivity(aboutUs)
        }
        findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            // The cache and then the web data are cleared before the size is measured again. That
            // measured value only goes to the log, because the label is always set to "0.0M".
            AppUtils.clearCache(context)
            AppUtils.clearWebData(context)
            try {
                val getCache = AppUtils.getCacheSize(context)
                LogUtils.e("getCache------$getCache")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val tvCache = findViewById<TextView>(R.id.tvCache)
            tvCache.text = "0.0M"
        }
        findViewById<LinearLayout>(R.id.llUpdateVersiion).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val version = AppUtils.getVersionName(context)
            val request = OkGo.post<UpdateModel>(ApiUrls.checkVersion)
            // The fixed type value and the current version name are the only request parameters.
            request.params("type", "1")
            request.params("app_version", version)
            request.execute(object : JsonCallback<UpdateModel>(context, false) {
                override fun onSuccess(response: Response<UpdateModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    // The parsed body goes straight to AppSession.showUpdateDialog, which decides
                    // what is shown for it.
                    AppSession.showUpdateDialog(context, model)
                }
            })
        }
        findViewById<LinearLayout>(R.id.llPolicy).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            // The page URL and title travel as the extra_url and extra_title extras. The user
            // agreement row below uses the same keys.
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra("extra_url", ApiUrls.PRIVACY_POLICY_URL)
                putExtra("extra_title", "隐私政策")
            })
        }
        findViewById<LinearLayout>(R.id.llUserAgreement).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                putExtra("extra_url", ApiUrls.PROTOCOL_OWNER_URL)
                putExtra("extra_title", "用户协议")
            })
        }
    }

    private fun requestLogout() {
        // The onError and onSuccess overrides both end in clearSessionAndLogin, so the local
        // session is cleared whichever of the two runs. Only onSuccess shows the success toast.
        OkGo.post<Void>(ApiUrls.logout)
            .execute(object : JsonCallback<Void?>(context, false, false) {
                // super.onError runs first so JsonCallback's own error handling happens before the
                // session is cleared.
                override fun onError(response: Response<Void?>?) {
                    super.onError(response)
                    clearSessionAndLogin()
                }

                override fun onSuccess(response: Response<Void?>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@SettingActivity, "退出成功")
                    clearSessionAndLogin()
                }

                // onStart and onFinish form a pair, so the loading view shown here is hidden once
                // the request ends, whichever way it ends.
                override fun onStart(request: Request<Void?, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    /**
     * Every activity in MyApplication.activities is finished before the stored fields are reset. The fields
     * are overwritten with empty strings, not removed from the book.
     */
    private fun clearSessionAndLogin() {
        // All tracked activities are finished first, so the login screen opened below is left
        // without the earlier screens under it.
        for (activity in MyApplication.activities) {
            activity.finish()
        }
        Paper.book().write("token", "")
        Paper.book().write("id", "")
        Paper.book().write("name", "")
        Paper.book().write("avatar", "")
        Paper.book().write("mobile", "") // 清除保存的手机号
        startActivity(Intent(context, LoginActivity::class.java))
        // This activity is finished directly as well as through the loop above.
        finish()
    }
}
