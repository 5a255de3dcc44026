/*
 * Runs a two-step flow. The user first picks a work in ChooseWorksActivity (request 19), whose
 * returned cover is stored in url and shown as a preview. The generate button then sends that url
 * to GenerateQrPicActivity (request 18), and that screen's OK result is relayed to this screen's
 * caller.
 */
package cn.lansabex.hyt_android.ui.work.generateQr

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.util.ImageLoader

class GenerateQrByWorksActivity : BaseActivity() {
    /**
     * Cover URL of the chosen work, which is also what the QR encodes; it stays empty until a
     * request-19 result arrives.
     */
    var url = ""
    override fun initViews() {
        setTitleText("作品二维码")
        findViewById<TextView>(R.id.tvGenerateCode).setOnClickListener {
            if (url.isEmpty()) {
                ToastUtils.showToast(context, "请先选择作品")
                return@setOnClickListener
            }
            val intent = Intent(context, GenerateQrPicActivity::class.java)
            intent.putExtra("url", url)
            startActivityForResult(intent, 18)
        }
        findViewById<LinearLayout>(R.id.llChooseWorks).setOnClickListener {
            val intent = Intent(context, ChooseWorksActivity::class.java)
            startActivityForResult(intent, 19)
        }
        // Tapping the preview reopens the picker to change the choice; after the first pick the
        // placeholder layout is hidden, so this view is the way back to the picker.
        findViewById<ImageView>(R.id.ivShowPreView).setOnClickListener {
            val intent = Intent(context, ChooseWorksActivity::class.java)
            startActivityForResult(intent, 19)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        // Swaps the placeholder layout for the preview image and loads the returned cover into
        // that image.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            findViewById<ImageView>(R.id.ivShowPreView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llChooseWorks).visibility = View.GONE
            url = data?.getStringExtra("preViewUrl") as String
            ImageLoader.loadImage(context, url, findViewById(R.id.ivShowPreView))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qr_by_works
    }
}
