/*
 * Collects a name and a mobile number, checks them, and opens GenerateQrPicActivity with
 * "name-mobile" as the QR content under "url". When that screen returns RESULT_OK, its data is
 * passed straight back to this screen's caller and this screen closes.
 */
package cn.lansabex.hyt_android.ui.work.generateQr

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard

class GenerateQrByContactActivity : BaseActivity() {
    override fun initViews() {
        setTitleText("名片二维码")
        findViewById<TextView>(R.id.tvGenerateCode).setOnClickListener {
            // This check runs first, so a throttled tap does no validation and no navigation.
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val nameEt = findViewById<EditText>(R.id.etName)
            val mobileEt = findViewById<EditText>(R.id.etMobile)
            if (nameEt.text.toString().isEmpty()) {
                ToastUtils.showToast(this@GenerateQrByContactActivity, "请输入姓名")
                return@setOnClickListener
            }
            if (mobileEt.text.toString().isEmpty()) {
                ToastUtils.showToast(this@GenerateQrByContactActivity, "请输入手机号")
                return@setOnClickListener
            }
            // Input whose trimmed length is under 11 is rejected, and longer input passes, so a
            // 12-character entry is accepted as is.
            if (mobileEt.text.trim().length < 11) {
                ToastUtils.showToast(this@GenerateQrByContactActivity, "请输入正确的手机号")
                return@setOnClickListener
            }
            val intent = Intent(context, GenerateQrPicActivity::class.java)
            // The name is sent untrimmed and the mobile is trimmed, so "Li" and " 12345678901 "
            // give "Li-12345678901".
            intent.putExtra("url", nameEt.text.toString() + "-" + mobileEt.text.toString().trim())
            startActivityForResult(intent, 18)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 18 with RESULT_OK is forwarded, and a cancel leaves the user here to edit
        // the fields.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_qr_by_contact
    }
}
