/*
 * Composes and sends a message: recipients, an optional template and an optional linked work are
 * chosen in child activities started for result, and the send button posts them. The three
 * properties are shared state. They are filled from an EXTRA_MESSAGE_DETAIL record at start or by
 * onActivityResult, and postMessage reads them. The counter label adds the linked work's URL
 * length to the input length, out of 130. A successful post sets RESULT_OK, finishes the screen
 * and broadcasts a refresh action.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ChooseWorkModel
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.model.TemplateListModel
import cn.lansabex.hyt_android.util.KeyboardHelper
import cn.lansabex.hyt_android.util.click.ThrottleGuard

import kotlinx.android.synthetic.main.activity_create_message.*

class CreateMessageActivity : BaseActivity() {

    // "0" is sent as template_id until a template is picked; request 290's result replaces it.
    var templateId = "0"
    // Comma-joined contacts_id values; while empty, the send button refuses to post.
    var contactIds = ""
    // Null means no linked work: works_id is then left out of the request and the counter adds 0
    // for the link.
    var chooseWork: ChooseWorkModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_create_message
    }

    override fun initViews() {
        setTitleText("新信息")
        setRightText("选择模板", View.OnClickListener {
            // This button uses an explicit 500 ms window, unlike the other clicks, which call
            // isThrottled without one.
            if (ThrottleGuard.isThrottledFor(it, 500L)) return@OnClickListener
            // Request code 290 is matched in onActivityResult to load the template id and content.
            startActivityForResult(
                Intent(
                    context,
                    MessageTemplateListActivity::class.java
                ), 290
            )
        })

        // Prefills recipients, prefixed content and, unless tips is non-empty, the linked work
        // from the passed record.
        if (intent.hasExtra(EXTRA_MESSAGE_DETAIL)) {
            val model = intent.getSerializableExtra(EXTRA_MESSAGE_DETAIL) as MessageRecordModel
            contactIds = model.contacts_id
            // The shown count is the number of split parts, e.g. "3,7,9" gives "已选择3人".
            tvShowContacts.text = "已选择${contactIds.split(",").size}人"
            if (model.content.isNotEmpty()) {
                tvMessageEdit.setText("【运通通】" + model.content)
            }
            leftMsgCnt.text = model.content.length.toString() + "/130"

            // A non-empty tips is shown as a toast and the work labels are cleared, leaving
            // chooseWork null.
            if (model.tips.isNotEmpty()) {
                ToastUtils.showToast(context, model.tips)
                tvLinkAddress.text = ""
                tvWorkName.text = ""
            } else {
                // Rebuilds the linked work from the record's works fields so that its works_id is
                // sent again with the message.
                chooseWork = ChooseWorkModel(
                    "",
                    "2",
                    model.works_id,
                    model.works_name,
                    model.works_url
                )
                tvLinkAddress.text = model.works_url
                tvWorkName.text = model.works_name
            }
        }
        // Puts the initial focus on the contact picker icon rather than on the editor.
        findViewById<ImageView>(R.id.chooseContact).requestFocus()
        llchooseContact.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val intent = Intent(context, SelectMessageReceiverActivity::class.java)
            // Passes the current comma-joined ids under "ids"; the result comes back as request
            // 291.
            intent.putExtra("ids", contactIds)
            startActivityForResult(intent, 291)
        }

        tvMessageEdit.setPrefixAndHint("【运通通】", "请输入短信内容")
        tvMessageEdit.setFixText("【运通通】")
        tvMessageEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, a 20-character URL plus 50 typed characters shows "70/130"; nothing
                // here blocks going past 130.
                leftMsgCnt.text =
                    ((chooseWork?.works_url?.length ?: 0) + tvMessageEdit.getInputText().length).toString() + "/130"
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

        llChooseWork.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val intent = Intent(context, ChooseWorkActivity::class.java)
            // Passes the current choice, which may be null; the result is handled as request 1008.
            intent.putExtra("data", chooseWork)
            startActivityForResult(intent, 1008)
        }

        // When the keyboard hides, the editor drops focus and the keyboard is also hidden
        // explicitly.
        KeyboardHelper.attachKeyboardListener(this, object : KeyboardHelper.OnKeyboardChangeListener {
            override fun keyboardHide(keyboardHeight: Int) {
                tvMessageEdit.clearFocus()
                KeyboardHelper.hideKeyboard(context, tvMessageEdit)
            }

            override fun keyboardShow(keyboardHeight: Int) {
            }
        })

        tvSend.setOnClickListener {

            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener

            // Content is checked before recipients; each failed check shows a toast and stops
            // before any request.
            if (TextUtils.isEmpty(tvMessageEdit.getInputText().toString())) {
                ToastUtils.showToast(this, "短信内容未填写")
                return@setOnClickListener
            }

            if (contactIds.isEmpty()) {
                ToastUtils.showToast(this, "未选择联系人，至少选择一位！")
                return@setOnClickListener
            }

            // 发送短信逻辑
            postMessage()
        }
    }

    // template_id is always sent, and works_id only when a work is linked; content is the same
    // getInputText value that was validated.
    private fun postMessage() {
        val params = HttpParams()
        params.put("template_id", templateId)
        if (chooseWork != null)
            params.put("works_id", chooseWork?.works_id)
        params.put("content", tvMessageEdit.getInputText().toString())
        params.put("contacts_id", contactIds)
        // The loading indicator is shown in onStart and hidden in onFinish.
        OkGo.post<Void>(ApiUrls.sendMsgNotice)
            .params(params)
            .execute(object : JsonCallback<Void>(context, false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    // The result is set before finish so that the launching screen receives
                    // RESULT_OK; the broadcast then tells listeners to refresh the message list.
                    setResult(Activity.RESULT_OK)
                    ToastUtils.showToast(context, "已发送")
                    finish()
                    sendBroadcast(Intent("cn.lansabex.hyt_android.refresh.message"))
                }

                override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other result codes are ignored, so all state stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 291) {
                val list =
                    data?.getSerializableExtra("data") as List<ContactModel?>
                // Joins ids in list order, e.g. contacts 4 and 8 give "4,8"; the label uses the
                // list size.
                contactIds = list.joinToString(",") { it!!.contacts_id }
                tvShowContacts.text = "已选择${list.size}人"
            } else if (requestCode == 290) {
                // A chosen template replaces the whole editor text with the prefix plus the
                // template content.
                templateId = data?.getStringExtra("templateId")!!
                val model = data.getSerializableExtra("data") as TemplateListModel
                tvMessageEdit.setText("【运通通】" + model.content)
            } else if (requestCode == 1008) {
                // A null "data" extra from the work chooser clears the link and both labels.
                val chooseWork = data?.getSerializableExtra("data")
                if (chooseWork != null) {
                    this.chooseWork = chooseWork as ChooseWorkModel
                    tvLinkAddress.text = this.chooseWork?.works_url
                    tvWorkName.text = this.chooseWork?.works_name
                } else {
                    this.chooseWork = null
                    tvLinkAddress.text = ""
                    tvWorkName.text = ""
                }

                // Recomputed here because the link length changes without any edit to the text, so
                // the text watcher does not fire.
                leftMsgCnt.text =
                    ((this.chooseWork?.works_url?.length ?: 0) + tvMessageEdit.getInputText().length).toString() + "/130"
            }
        }
    }

    companion object {
        /**
         * Key for a MessageRecordModel extra that prefills a new message.
         */
        const val EXTRA_MESSAGE_DETAIL = "extra_message_detail"
    }
}
