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
import java.io.File

class DownloadDialog(context: Context, val updateModel: UpdateModel) : Dialog(context) {

    public var isFailed = false
    public fun startDownload() {
        findViewById<TextView>(R.id.errorTips).text = "请等待下载完成\n"
        findViewById<TextView>(R.id.tvReload).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
        findViewById<TextView>(R.id.updatePercent).text = "0%"
        var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = 0
        findViewById<TextView>(R.id.updatePercent).layoutParams = lp
        findViewById<TextView>(R.id.downLoadSize).text = "0MB/??MB"
        val url = updateModel.getApk_url()
        val destFileDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/temp/" + "camera_photos")
        //创建文件夹
        if (!destFileDir.exists()) {
            destFileDir.mkdirs()
        }
        c.e.a.b_2.h<File>(url).tag("update")
            .execute(object : c.e.a.f.d_2(destFileDir.absolutePath, "huoyuntong" + updateModel.getApp_version() + "_" + ".apk") {

                override fun b(response: c.e.a.m.f_2<File>) {
                    super.b(response)
                    if (isFailed) {
                        AppUtils.openBrowser(context, url)
                    }
                    findViewById<TextView>(R.id.errorTips).text = "网络异常\\n请检查网络或重新加载"
                    findViewById<TextView>(R.id.tvReload).visibility = View.VISIBLE

                    isFailed = true
                }

                override fun c(result: c.e.a.m.f_2<File>) {
                    if (result.a() == null || result.a().length() <= 0) {
                        return
                    } else {
                        val fileJiami = result.a()
                        AppUtils.installApk(fileJiami.absolutePath, context)
                        findViewById<TextView>(R.id.tvReload).visibility = View.VISIBLE
                    }
                }

                override fun e(progress: c.e.a.m.e_2) {
                    super.e(progress)
                    c.c.a.f_2().z(progress)
                    findViewById<ProgressBar>(R.id.progressBar).progress = (100 * progress.currentSize / progress.totalSize).toInt()
                    findViewById<TextView>(R.id.updatePercent).text = (100 * progress.currentSize / progress.totalSize).toString() + "%"
                    var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
                    lp.leftMargin = ((findViewById<ProgressBar>(R.id.progressBar).width - com.bigkoo.convenientbanner.d.a_2.a(context, 20f)) * progress.currentSize / progress.totalSize).toInt() + com.bigkoo.convenientbanner.d.a_2.a(context, 20f)
                    findViewById<TextView>(R.id.updatePercent).layoutParams = lp
                    val currentSize: Float = (progress.currentSize / 1024).toFloat()
                    val totalSize: Float = (progress.totalSize / 1024) / 1024.toFloat()
                    findViewById<TextView>(R.id.downLoadSize).text = String.format("%.2f", currentSize / 1024.toFloat()) + "MB/" + String.format("%.2f", totalSize) + "MB"
                }


                override fun d(request: c.e.a.n.i.e_2<File, out c.e.a.n.i.e_2<*, *>>?) {
                    super.d(request)
                    findViewById<TextView>(R.id.updatePercent).text = "0%"
                    var lp = findViewById<TextView>(R.id.updatePercent).layoutParams as LinearLayout.LayoutParams
                    lp.leftMargin = com.bigkoo.convenientbanner.d.a_2.a(context, 20f)
                    findViewById<TextView>(R.id.updatePercent).layoutParams = lp
                }

            })

    }

    override fun show() {
        super.show()
        if (window != null) {
            window!!.setLayout(com.bigkoo.convenientbanner.d.a_2.c(context) - com.bigkoo.convenientbanner.d.a_2.a(context, (7 * 12).toFloat()), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        if (window != null) {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            var lp = window!!.attributes
            lp.verticalMargin = -0.05f
            window!!.attributes = lp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update_downloading)
        setCancelable(false)
        if(updateModel.is_force() == "1"){
            findViewById<TextView>(R.id.tvNext).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvVersionUpdateDownloading).text = "V" + updateModel.getApp_version()
        findViewById<TextView>(R.id.versionTips).text = "正在更新至V" + updateModel.getApp_version()
        findViewById<TextView>(R.id.tvReload).setOnClickListener {
            startDownload()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            dismiss()
            c.e.a.b_2.p().e("update")
        }
        findViewById<ImageView>(R.id.update_close_downloading).setOnClickListener {
            dismiss()
            c.e.a.b_2.p().e("update")
        }
        startDownload()
    }


}
