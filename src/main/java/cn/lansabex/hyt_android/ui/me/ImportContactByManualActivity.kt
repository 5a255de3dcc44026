/*
 * Collects a name and a phone number typed by the user and posts them to the add-contacts
 * endpoint. On success, it broadcasts them with action cn.lansabex.hyt_android.editcontacts and
 * closes. Both fields must hold non-blank text before anything is sent.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContactModel

import kotlinx.android.synthetic.main.activity_import_contact_by_manual.*

class ImportContactByManualActivity : BaseActivity() {

    // Kept for the screen's whole life, so a second submit puts its values into the same params
    // object.
    val requestParams = HttpParams()
    var contact: ContactModel? = null

    override fun initViews() {

        setTitleText("添加联系人")

        tvAddContact.text = "确认添加"
        tvAddContact.setOnClickListener {

            val name = etEditName.text
            // The blank check uses trimmed text, but the name is sent untrimmed; only the mobile
            // is trimmed, inside submitContact.
            if (name.trim().isEmpty()) {
                ToastUtils.showToast(this, "联系人未填写")
                return@setOnClickListener
            }
            val mobile = etEditPhone.text
            if (mobile.trim().isEmpty()) {
                ToastUtils.showToast(this, "联系方式未填写")
                return@setOnClickListener
            }

            submitContact(etEditName.text.toString(), etEditPhone.text.toString())


        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_contact_by_manual
    }


    private fun submitContact(name: String, mobile: String) {

        // Shown here and hidden in onFinish.
        showLoading()
        requestParams.put("name", name)
        requestParams.put("mobile", mobile.trim())

        OkGo.post<Void>(ApiUrls.addContacts).params(requestParams).execute(object : JsonCallback<Void>(context, true) {
            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                // The broadcast carries the mobile as typed, while the request carried the trimmed
                // one.
                sendBroadcast(Intent("cn.lansabex.hyt_android.editcontacts").putExtra("name", name).putExtra("mobile", mobile))
                finish()
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })

    }


}
