/*
 * Creates a message template. The name and the prefixed content field are validated in that order,
 * and the title and content are then posted. A counter under the content shows the input length
 * out of 130, starting at "0/130". Loading is shown before the request and hidden in onFinish.
 * Success returns RESULT_OK to the launching screen and closes it.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.util.KeyboardHelper
import cn.lansabex.hyt_android.util.click.ThrottleGuard

import kotlinx.android.synthetic.main.activity_message_create_template.*

/**
 * 创建模板页
 */
class MessageCreateTemplateActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_message_create_template
    }

    override fun initViews() {
        setTitleText("创建模板")
        // Whenever the keyboard goes away, both fields lose focus.
        KeyboardHelper.attachKeyboardListener(this, object : KeyboardHelper.OnKeyboardChangeListener {
            override fun keyboardHide(keyboardHeight: Int) {
                etTemplateContent.clearFocus()
                etTemplateName.clearFocus()
                // Hides the keyboard through each field, since either one may have opened it.
                KeyboardHelper.hideKeyboard(context, etTemplateContent)
                KeyboardHelper.hideKeyboard(context, etTemplateName)
            }

            override fun keyboardShow(keyboardHeight: Int) {
            }
        })

        findViewById<TextView>(R.id.tvAddTemplate).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            
            // An empty name or content shows a toast and returns without posting.
            if (TextUtils.isEmpty(etTemplateName.getText().toString())) {
                ToastUtils.showToast(this, "模板名称不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(etTemplateContent.getInputText().toString())) {
                ToastUtils.showToast(this, "短信内容不能为空")
                return@setOnClickListener
            }

            // The posted content is the same getInputText value that passed the check above.
            postTemplate(
                etTemplateName.text.toString(),
                etTemplateContent.getInputText().toString()
            )
        }

        etTemplateContent.setPrefixAndHint("【运通通】", "请输入短信内容")
        etTemplateContent.setFixText("【运通通】")

        etTemplateContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, 12 typed characters show "12/130"; the limit is only displayed,
                // never enforced.
                findViewById<TextView>(R.id.leftCnt).text =
                    etTemplateContent.getInputText().length.toString() + "/130"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Sets the starting value because the watcher only updates the label after the text
        // changes.
        findViewById<TextView>(R.id.leftCnt).text = "0/130"
    }


    private fun postTemplate(name: String, content: String) {
        // Loading starts here rather than in onStart and is hidden in onFinish.
        showLoading()
        val params = HttpParams()
        params.put("title", name)
        params.put("content", content)
        OkGo.post<Void>(ApiUrls.addMsgTemplate)
            .params(params)
            .execute(object : JsonCallback<Void>(context, false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@MessageCreateTemplateActivity, "添加成功！")
                    // The result is set before finish so that the caller sees RESULT_OK and can
                    // reload its template list.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }
}
