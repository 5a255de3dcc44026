/*
 * Shows the splash layout full-screen, then after 2000 ms runs a single pending jump that opens
 * MainActivity when Paper holds a non-empty "mobile" value and LoginActivity otherwise, and
 * finishes itself. The jump is posted on a Handler and removed again in onDestroy, so a destroyed
 * splash never starts the next screen. When the activity is not the root of its task, it finishes
 * at once in initViews and schedules no jump.
 */
package cn.lansabex.hyt_android.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.TextPaint
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.ui.login.LoginActivity
import com.jaeger.library.StatusBarUtil
import io.paperdb.Paper

class SplashActivity : BaseActivity() {

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so the jump runs on the UI thread.
     */
    private val handler = Handler()
    private val delayMillis = 2000
    //延迟结束后跳转
    private val jumpRunnable = Runnable { navigateNext() }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initStatusBar() {
        // requestWindowFeature throws if content has already been added; the exception is
        // swallowed so that super.initStatusBar() still runs.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )//设置全屏;
        }catch (e:Exception){}
        super.initStatusBar()
    }

    override fun initViews() {

        //不是任务栈根时直接关闭
        if (!isTaskRoot) {
            // Returning before scheduleJump means nothing is posted, so this instance navigates
            // nowhere.
            finish()
            return
        }

        StatusBarUtil.setTransparentForImageView(this, null)
        scheduleJump()
        val paint: TextPaint = findViewById<TextView>(R.id.textView).paint
        paint.isFakeBoldText = true

        val paint4: TextPaint = findViewById<TextView>(R.id.textView4).paint
        paint4.isFakeBoldText = true
    }

    private fun scheduleJump() {
        // Removing first keeps at most one jump pending if scheduleJump is called again.
        handler.removeCallbacks(jumpRunnable)
        handler.postDelayed(jumpRunnable, delayMillis.toLong())
    }

    private fun navigateNext() {
        // When the "mobile" key is missing the read returns null, and TextUtils.isEmpty treats
        // null as empty, so that case goes to login.
        if (!TextUtils.isEmpty(Paper.book().read<CharSequence>("mobile"))) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    /** 跳转应用详情设置页 */
    fun openAppSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package:" URI points the system settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops a jump that is still pending from calling startActivity after the activity is
        // gone.
        handler.removeCallbacks(jumpRunnable)
    }
}
