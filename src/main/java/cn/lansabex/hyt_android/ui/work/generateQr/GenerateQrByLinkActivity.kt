/*
 * Takes a link, checks it with AppUtils.isValidUrl, and opens GenerateQrPicActivity with the link
 * as the QR content under "url". An OK result from that screen is relayed unchanged to this
 * screen's caller.
 */
package cn.lansabex.hyt_android.ui.work.generateQr

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.util.AppUtils

class GenerateQrByLinkActivity : BaseActivity() {
    override fun initViews() {
        setTitleText("链接二维码")
        findViewById<TextView>(R.id.tvGenerateCode).setOnClickListener {
            val linkEt = findViewById<EditText>(R.id.etLink)
            // The empty check comes first, so isValidUrl is only called on text that is not empty.
            if (linkEt.text.isNullOrEmpty() || !AppUtils.isValidUrl(linkEt.text.toString())) {
                ToastUtils.showToast(this@GenerateQrByLinkActivity, "请输入有效链接")
                return@setOnClickListener
            }
            val intent = Intent(context, GenerateQrPicActivity::class.java)
            intent.putExtra("url", linkEt.text.toString())
            startActivityForResult(intent, 18)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 18 matches the startActivityForResult above, and the picture screen's data
        // intent is passed on unchanged before finishing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qr_by_link
    }
}
