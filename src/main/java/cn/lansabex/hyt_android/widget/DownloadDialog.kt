/*
 * Shows the progress of downloading an update package and hands the finished file to the
 * installer. onCreate inflates the layout, applies the force flag to the skip control and calls
 * startDownload. startDownload resets the progress views and starts an OkGo file request tagged
 * "update", whose callbacks write back into the same views. Because of this, every findViewById
 * here assumes onCreate has already set the content view. Dismissing through the skip or close
 * control cancels requests with that tag, and isFailed carries the error state across retries
 * started from the reload control.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.UpdateModel
import cn.lansabex.hyt_android.util.AppUtils
import com.bigkoo.convenientbanner.utils.ScreenUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File

class DownloadDialog(context: Context, val updateModel: UpdateModel) : Dialog(context) {

    /**
     * Stays false until the first download error. Every error after that also opens the package
     * URL in a browser, so the second failure offers the browser route.
     */
    public var isFailed = false
    /**
     * Puts the views back into their zero state before each attempt, so a retry from the reload
     * control starts at 0% with the reload control hidden.
     */
    public fun startDownload() {
        findViewById<TextView>(R.id.errorTips).text = "请等待下载完成\n"
        findViewById<TextView>(R.id.tvReload).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
        findViewById<TextView>(R.id.updatePercent).text = "0%"
        var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = 0
        findViewById<TextView>(R.id.updatePercent).layoutParams = lp
        findViewById<TextView>(R.id.downLoadSize).text = "0MB/??MB"
        val url = updateModel.apk_url
        // The package is saved under a temp subfolder of the app's external downloads directory,
        // and mkdirs creates the whole chain on first use.
        val destFileDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/temp/" + "camera_photos")
        //创建文件夹
        if (!destFileDir.exists()) {
            destFileDir.mkdirs()
        }
        OkGo.get<File>(url).tag("update")
            .execute(object : FileCallback(destFileDir.absolutePath, "huoyuntong" + updateModel.app_version + "_" + ".apk") {

                override fun onError(response: Response<File>) {
                    super.onError(response)
                    if (isFailed) {
                        AppUtils.openBrowser(context, url)
                    }
                    findViewById<TextView>(R.id.errorTips).text = "网络异常\n请检查网络或重新加载"
                    findViewById<TextView>(R.id.tvReload).visibility = View.VISIBLE

                    isFailed = true
                }

                override fun onSuccess(result: Response<File>) {
                    // An absent or empty file is ignored without any message, leaving the dialog
                    // as it is.
                    if (result.body() == null || result.body().length() <= 0) {
                        return
                    } else {
                        val apkFile = result.body()
                        AppUtils.installApk(apkFile.absolutePath, context)
                        // Reload stays visible after installation starts, so the user can fetch
                        // the package again.
                        findViewById<TextView>(R.id.tvReload).visibility = View.VISIBLE
                    }
                }

                override fun downloadProgress(progress: Progress) {
                    super.downloadProgress(progress)
                    // Percent comes from integer arithmetic on the byte counts: 512 of 2048 bytes
                    // gives 100 * 512 / 2048 = 25.
                    findViewById<ProgressBar>(R.id.progressBar).progress = (100 * progress.currentSize / progress.totalSize).toInt()
                    findViewById<TextView>(R.id.updatePercent).text = (100 * progress.currentSize / progress.totalSize).toString() + "%"
                    var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
                    // Moves the percent label along the bar, with its left margin running from
                    // 20dp at 0% up to the bar width at 100%. For a 600px bar where 20dp is 60px,
                    // 50% gives (540 * 1 / 2) + 60 = 330px.
                    lp.leftMargin = ((findViewById<ProgressBar>(R.id.progressBar).width - ScreenUtil.dip2px(context, 20f)) * progress.currentSize / progress.totalSize).toInt() + ScreenUtil.dip2px(context, 20f)
                    findViewById<TextView>(R.id.updatePercent).layoutParams = lp
                    val currentSize: Float = (progress.currentSize / 1024).toFloat()
                    // Both sizes are shown in MB to two places, and bytes are truncated to whole
                    // KB before the float division. For example, 1,572,864 of 5,242,880 bytes
                    // becomes 1536 / 1024 and 5120 / 1024, shown as "1.50MB/5.00MB".
                    val totalSize: Float = (progress.totalSize / 1024) / 1024.toFloat()
                    findViewById<TextView>(R.id.downLoadSize).text = String.format("%.2f", currentSize / 1024.toFloat()) + "MB/" + String.format("%.2f", totalSize) + "MB"
                }


                override fun onStart(request: Request<File, out Request<*, *>>?) {
                    super.onStart(request)
                    findViewById<TextView>(R.id.updatePercent).text = "0%"
                    var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
                    // Sets the label's starting margin to the same 20dp offset that
                    // downloadProgress uses as its zero point.
                    lp.leftMargin = ScreenUtil.dip2px(context, 20f)
                    findViewById<TextView>(R.id.updatePercent).layoutParams = lp
                }

            })

    }

    override fun show() {
        super.show()
        if (window != null) {
            // Width is the screen width less 84dp, so a 1080px screen at density 3 gives 1080 -
            // 252 = 828px. Height follows the content.
            window!!.setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, (7 * 12).toFloat()), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        if (window != null) {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            var lp = window!!.attributes
            // A negative vertical margin shifts the window from its gravity position by 5% of the
            // screen height.
            lp.verticalMargin = -0.05f
            window!!.attributes = lp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update_downloading)
        // Back presses do not close the dialog; only the skip and close controls dismiss it.
        setCancelable(false)
        // is_force equal to "1" hides the skip control; any other value, including null, shows it.
        if(updateModel.is_force == "1"){
            findViewById<TextView>(R.id.tvNext).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvVersionUpdateDownloading).text = "V" + updateModel.app_version
        findViewById<TextView>(R.id.versionTips).text = "正在更新至V" + updateModel.app_version
        findViewById<TextView>(R.id.tvReload).setOnClickListener {
            startDownload()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            dismiss()
            // Stops the running download once the dialog has closed.
            OkGo.getInstance().cancelTag("update")
        }
        findViewById<ImageView>(R.id.update_close_downloading).setOnClickListener {
            dismiss()
            OkGo.getInstance().cancelTag("update")
        }
        // Runs last, after the content view exists, because startDownload looks up views.
        startDownload()
    }


}
