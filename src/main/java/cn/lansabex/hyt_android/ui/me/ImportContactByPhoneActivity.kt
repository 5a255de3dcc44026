/*
 * Asks for READ_CONTACTS when the next button is tapped. If granted, it opens
 * ImportContactActivity for a result; otherwise it shows a hint and calls
 * MyApplication.openAppSettings. Whatever result comes back is handed on to this screen's caller,
 * and this screen closes.
 */
package cn.lansabex.hyt_android.ui.me

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils

import com.tbruyelle.rxpermissions.RxPermissions

import kotlinx.android.synthetic.main.activity_import_contact_by_phone.*

class ImportContactByPhoneActivity : BaseActivity() {

    override fun initViews() {

        setTitleText("导入手机联系人")
        tvNext.setOnClickListener {
            requestContactPermission()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_contact_by_phone
    }

    @SuppressLint("CheckResult")
    private fun requestContactPermission() {
        // The subscriber receives the grant outcome; false leads to the hint and the settings
        // call.
        RxPermissions.getInstance(context).request(Manifest.permission.READ_CONTACTS).subscribe {
            if (it) {
                val intent = Intent(context, ImportContactActivity::class.java)
                // onActivityResult below does not check this request code.
                startActivityForResult(intent, 291)
            } else {
                ToastUtils.showToast(context, "请赋予读取联系人权限")
                MyApplication.openAppSettings(context)
            }
        }

    }

    // Passes the contact import result back to the caller
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards any result code, including RESULT_CANCELED after a back press, and closes even
        // when nothing was uploaded.
        setResult(resultCode, data)
        finish()
    }

}
