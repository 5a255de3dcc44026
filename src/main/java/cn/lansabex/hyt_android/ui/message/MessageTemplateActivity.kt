/*
 * Shows a message template read-only and, on "use now", returns it to the caller. The "templateId"
 * and "data" extras are read once, and on confirmation they are sent back unchanged with RESULT_OK
 * before the screen closes.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.model.TemplateListModel
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import kotlinx.android.synthetic.main.activity_message_template.*

class MessageTemplateActivity : BaseActivity() {
    var templateId=""
    override fun initViews() {
        setTitleText("模板详情")
        // Requires the "templateId" extra; if it is missing, the cast throws.
        templateId = intent.getStringExtra("templateId") as String
        val data=intent.getSerializableExtra("data") as TemplateListModel
        tvTemplateTitle.text=data.title
        tvTemplateContent.setText(data.content_str)
        // Turning off focus keeps the content from being edited.
        tvTemplateContent.isFocusable=false
        tvTemplateContent.isFocusableInTouchMode=false

        tvUserNow.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) {
                return@setOnClickListener
            }
            val intent=Intent()
            intent.putExtra("templateId",templateId)
            intent.putExtra("data",data)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_template
    }
}
