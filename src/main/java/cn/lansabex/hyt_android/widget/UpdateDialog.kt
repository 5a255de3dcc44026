/*
 * Announces an available update and, on confirmation, hands the user over to DownloadDialog.
 * onCreate fills in the release notes and version, hides the close control for forced updates, and
 * wires the update control to a storage permission request. If the request is granted and the
 * package URL is not empty, it creates and shows the download dialog and dismisses this one. If
 * the request is denied, it shows a prompt that opens the app's settings page.
 */
package cn.lansabex.hyt_android.widget

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.model.UpdateModel
import com.bigkoo.convenientbanner.utils.ScreenUtil
import com.tbruyelle.rxpermissions.RxPermissions

class UpdateDialog(context: Context, val updateModel: UpdateModel) : Dialog(context) {


    override fun show() {
        super.show()
        if (window != null) {
            // Same sizing as DownloadDialog: screen width less 84dp, so 828px on a 1080px screen
            // at density 3.
            window!!.setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, (7 * 12).toFloat()), WindowManager.LayoutParams.WRAP_CONTENT)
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
        setContentView(R.layout.dialog_update)
        // Back presses do not close it, so for forced updates, with the close control hidden, only
        // the update path remains.
        setCancelable(false)
        if(updateModel.is_force == "1"){
            findViewById<ImageView>(R.id.update_close).visibility = View.GONE
        }
        findViewById<TextView>(R.id.updateDesc).text = updateModel.notice
        findViewById<TextView>(R.id.tvVersionUpdate).text = "V" + updateModel.app_version
        findViewById<ImageView>(R.id.update_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.updateNow).setOnClickListener {
            RxPermissions.getInstance(context)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        // A null URL counts as empty, so the user gets a toast and this dialog
                        // closes without any download.
                        if ((updateModel.apk_url ?: "").isEmpty()) {
                            ToastUtils.showToast(context, "下载地址不存在")
                            dismiss()
                            return@subscribe
                        }
                        val dialog = DownloadDialog(context, updateModel)
                        // create runs DownloadDialog.onCreate, which builds its views and starts
                        // the download before show sizes the window.
                        dialog.create()
                        dialog.show()
                        // Replaces this dialog with the download dialog rather than stacking the
                        // two.
                        dismiss()
                    } else {

                        // On refusal this dialog stays open, so the user can tap update again
                        // after changing the settings.
                        val dialog = AlertDialog.Builder(context).create()
                        dialog.setMessage("获取读写存储权限")
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认") { dialog, which ->
                            if (context != null) {
                            MyApplication.openAppSettings(context)
                            }
                        }
                        dialog.setTitle("请赋予运通通权限")
                        dialog.show()
                    }
                }
        }
    }
}
