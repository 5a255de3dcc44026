/*
 * Draws a QR bitmap from the "url" extra with QrCodeUtil and shows it. It also offers a
 * ChoosePicDialog to pick a logo, which is shown in a separate view. Complete returns RESULT_OK
 * with a "qrUrl" extra. The dialog is kept in logoDialog so that onActivityResult can forward
 * results to it.
 */
package cn.lansabex.hyt_android.ui.work.generateQr

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.util.ImageLoader
import cn.lansabex.hyt_android.util.QrCodeUtil
import cn.lansabex.hyt_android.widget.ChoosePicDialog

class GenerateQrPicActivity : BaseActivity() {
    override fun initViews() {
        setTitleText("二维码编辑")
        val url = intent.getStringExtra("url")
        // The QR is built once here from the intent extra, and a logo picked later goes into
        // ivLogo rather than into this bitmap.
        val bitmap = QrCodeUtil.createQrCodeBitmap(context, url)
        findViewById<ImageView>(R.id.ivShowQr).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            completeWithQr()
        }
        findViewById<LinearLayout>(R.id.llAddLogo).setOnClickListener {
            // Dismisses any earlier dialog before creating a new one, so logoDialog refers only to
            // the latest dialog.
            logoDialog?.dismiss()
            logoDialog = ChoosePicDialog(
                this@GenerateQrPicActivity,
                object : ChoosePicDialog.ChoosePicListener {
                    override fun confirm(path: String) {
                        ImageLoader.loadImage(context, path, findViewById(R.id.ivLogo))
                    }

                    override fun onCancel() {

                    }
                })
            logoDialog?.show()
        }
    }

    /**
     * Puts a fixed URL string under "qrUrl" that does not depend on the bitmap or logo shown, then
     * finishes with RESULT_OK.
     */
    private fun completeWithQr() {
        val returnedIntent = Intent()
        returnedIntent.putExtra("qrUrl", "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=1632451835,320447982&fm=11&gp=0.jpg")
        setResult(Activity.RESULT_OK, returnedIntent)
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for activities the dialog starts arrive at this activity, so they are handed to
        // the dialog; the ?. call skips this when no dialog was ever opened.
        logoDialog?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Holds the latest logo dialog, and stays null until llAddLogo is tapped.
     */
    var logoDialog: ChoosePicDialog? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qr_pic
    }
}
