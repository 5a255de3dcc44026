/*
 * Handles the delete item of the contact-detail popup: it closes the popup and asks for
 * confirmation in a TipDialog. Only after the user confirms does it post the contact's contacts_id
 * to ApiUrls.delContacts. A loading indicator covers the request from onStart to onFinish. On
 * success, it finishes the detail screen and sends the editcontacts broadcast.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.view.View
import android.widget.PopupWindow

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.widget.TipDialog

/**
 * 联系人"删除"的点击事件
 *
 * @param window PopupMenu 的窗口
 * @param anchor 锚点
 */
internal class DeleteMenuClickListener(private val window: PopupWindow, private val activity: ContactDetailsActivity, private val anchor: View?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The popup is closed before the dialog opens so the two never show together.
        window.dismiss()
        val dialog = TipDialog(activity.context, "联系人删除后，无法恢复。确定要删除吗?")
        dialog.show()
        // The listener is set after show(), and it only matters once the user taps the confirm
        // button.
        dialog.setOnSureClickListener(object : TipDialog.TipClickListener {
            override fun onClick() {
                OkGo.post<Void>(ApiUrls.delContacts)
                        .params("contacts_id", activity.contact?.contacts_id)
                        .execute(object : JsonCallback<Void>(activity.context, false) {
                            override fun onSuccess(response: Response<Void>?) {
                                super.onSuccess(response)
                                ToastUtils.showToast(activity, "删除成功")
                                activity?.finish()
                                // finish() only schedules the close, so the activity can still
                                // send the broadcast afterwards.
                                activity?.sendBroadcast(Intent("cn.lansabex.hyt_android.editcontacts"))
                                // The dialog is dismissed only on this path; if the request fails
                                // it stays open.
                                dialog.dismiss()
                            }

                            override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                                super.onStart(request)
                                activity?.showLoading()
                            }

                            override fun onFinish() {
                                super.onFinish()
                                activity?.hideLoading()
                            }
                        })
            }
        })
    }

}
