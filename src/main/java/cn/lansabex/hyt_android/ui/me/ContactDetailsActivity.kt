/*
 * Shows one contact read-only and lets the user edit, delete, call or message it. initViews reads
 * the contact from the launching intent, fills and disables the name and mobile fields, and hides
 * Save. The edit item of the title-bar popup re-enables them, and a successful saveContact locks
 * them again. A save here and a delete in DeleteMenuClickListener both send the
 * cn.lansabex.hyt_android.editcontacts broadcast. The message icon is active only for contacts
 * whose is_mobile equals 1.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.PopupWindow

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.message.CreateMessageActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.widget.DrawableCenterTextView

import kotlinx.android.synthetic.main.activity_contact_details.*

class ContactDetailsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_contact_details

    /*** 联系人*/
    var contact: ContactModel? = null
    /*** 修改、删除操作 PopupMenu*/
    var menuWindow: PopupWindow? = null

    override fun initViews() {
        setTitleText("联系人详情")

        // The launching intent must carry a ContactModel under the key "data"; if that extra is
        // missing, this non-null cast throws.
        contact = intent.getSerializableExtra("data") as ContactModel

        // 修改、删除 PopupMenu
        setRightIcon(R.mipmap.ic_contact_more, View.OnClickListener {
            showMenu(it)
        })
        // 保存按钮
        tvSave.setOnClickListener(View.OnClickListener { view ->
            if (ThrottleGuard.isThrottled(view)) {
                return@OnClickListener
            }
            val name = name_value.text
            // Trimming makes whitespace-only input count as empty; for example, three spaces trim
            // to an empty string and show the toast. The value sent later is the untrimmed text.
            if (name.trim().isEmpty()) {
                ToastUtils.showToast(this, "联系人未填写")
                return@OnClickListener
            }
            val mobile = mobile_value.text
            if (mobile.trim().isEmpty()) {
                ToastUtils.showToast(this, "联系方式未填写")
                return@OnClickListener
            }
            saveContact(name.toString(), mobile_value.text.toString())
        })
        // The fields start disabled with Save hidden, and in this code only EditMenuClickListener
        // turns them back on.
        name_value.setText(contact?.name)
        mobile_value.setText(contact?.mobile)
        name_value.setEnabled(false)
        mobile_value.setEnabled(false)
        tvSave.setVisibility(View.GONE)
        // is_mobile 不为 1 时，短信图标不可点击
        if (contact != null && contact?.is_mobile == 1) {
            imgMessage.setImageResource(R.mipmap.ic_contact_message_white)
            imgMessage.setOnClickListener(View.OnClickListener {

                // The record carries only this contact's id and empty content as the message to
                // start from.
                val record = MessageRecordModel()
                record.contacts_id = contact?.contacts_id.toString()
                record.content = ""
                startActivity(Intent(context, CreateMessageActivity::class.java).putExtra(CreateMessageActivity.EXTRA_MESSAGE_DETAIL, record))
            })
        } else {
            imgMessage.setImageResource(R.mipmap.ic_contact_message_disable)
            // Attaching a listener that does nothing keeps the icon clickable while taps have no
            // effect.
            imgMessage.setOnClickListener(NoOpClickListener)
        }

        // 拨打电话
        imgCall.setOnClickListener {
            ContactActivity.dialPhone(context, contact?.mobile.toString())
        }
    }

    /**
     * 显示联系人的修改、删除菜单
     *
     * @param view 菜单的锚点
     */
    @Suppress("UNUSED_PARAMETER")
    private fun showMenu(view: View?) {
        if (null != menuWindow) {
            if (menuWindow!!.isShowing) {
                menuWindow?.dismiss()
            }
        }
        val popWindow = PopupWindow(context)
        menuWindow = popWindow
        val parent = View.inflate(context, R.layout.pop_contact_detail_menu, null)
        popWindow.contentView = parent
        popWindow.width = ScreenUtils.dp2px(context, 80f)
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.isOutsideTouchable = false
        popWindow.isFocusable = true
        // The anchor must be non-null because its width is read with !!. The popup shifts left by
        // 1.3 times that width and up 40 pixels; for example, a 40-pixel icon gives an x offset of
        // -52.
        popWindow.showAsDropDown(view, -(1.3f * view?.width!!.toFloat()).toInt(), -40)

        val tvEdit: DrawableCenterTextView = parent.findViewById(R.id.pop_edit)
        // Both items receive this activity: the edit item unlocks the fields, and the delete item
        // sends the deletion request.
        tvEdit.setOnClickListener(EditMenuClickListener(popWindow, this, view))
        val tvDelete: DrawableCenterTextView = parent.findViewById(R.id.pop_del)
        tvDelete.setOnClickListener(DeleteMenuClickListener(popWindow, this, view))
    }

    companion object {
        /**
         * 拨打电话
         */
        fun dialPhone(context: Context, phoneNum: String) {
            Intent(Intent.ACTION_DIAL)
                    .apply {
                        data = Uri.parse("tel:" + phoneNum)
                    }
                    .let {
                        context.startActivity(it)
                    }
        }

        /**
         * 发送短信
         */
        fun sendSms(context: Context, phoneNum: String) {
            Intent(Intent.ACTION_VIEW)
                    .apply {
                        data = Uri.parse("smsto:" + phoneNum)
                    }
                    .let {
                        context.startActivity(it)
                    }
        }
    }

    /**
     * 保存联系人
     *
     * @param name 联系人
     * @param mobile 手机号
     */
    private fun saveContact(name: String, mobile: String) {
        val params = HttpParams()
        params.put("contacts_id", contact?.contacts_id)
        params.put("name", name)
        params.put("mobile", mobile)
        // Posts contacts_id, name and mobile to ApiUrls.editContacts. Only onSuccess is
        // overridden, so on any other outcome the fields stay editable and Save stays visible for
        // another attempt.
        OkGo.post<Void>(ApiUrls.editContacts)
                .params(params)
                .execute(object : JsonCallback<Void>(context, false) {
                    override fun onSuccess(response: Response<Void>?) {
                        super.onSuccess(response)
                        ToastUtils.showToast(this@ContactDetailsActivity, "保存成功")
                        tvSave.visibility = View.GONE
                        name_value.isEnabled = false
                        mobile_value.isEnabled = false
                        // Sent after the fields are locked, so any receiver registered for this
                        // action can reload the saved data.
                        sendBroadcast(Intent("cn.lansabex.hyt_android.editcontacts"))
                    }
                })
    }

}
