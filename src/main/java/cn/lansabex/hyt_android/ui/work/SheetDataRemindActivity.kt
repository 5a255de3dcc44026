/*
 * Lets the user turn notifications for one work on or off. The flag starts from the launching
 * intent. A server request started in initViews then replaces it and sets the switch icon. A
 * throttled tap on the switch posts a toggle request. Only when that request succeeds is the flag
 * inverted, the icon redrawn, a toast shown and a broadcast sent. Both requests send the work id
 * from the intent as works_id, and each shows a loading indicator from onStart until onFinish.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Intent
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
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import java.io.Serializable

class SheetDataRemindActivity : BaseActivity() {

    /**
     * Mirrors the switch icon: the intent extra sets it first, loadNotifyState overwrites it, and
     * toggleNotify inverts it.
     */
    var pushEnabled = false

    override fun getLayoutId() = R.layout.activity_sheet_data_setting

    override fun initViews() {
        setTitleText("提醒设置")
        pushEnabled = intent.getBooleanExtra(EXTRA_IS_PUSH, false)
        loadNotifyState()
        findViewById<ImageView>(R.id.ivSwitchNotify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Drops repeated taps on the same view, so a quick double tap cannot send two
                // toggle requests.
                if (ThrottleGuard.isThrottled(v)) return
                toggleNotify()
            }
        })
    }

    // Toggles the notification setting on the server, then flips the local switch.
    private fun toggleNotify() {
        val params = HttpParams()
        // The request carries only the work id and no target value, so the local flag is simply
        // inverted once the server accepts it.
        params.put("works_id", intent.getStringExtra(EXTRA_WORK_ID))
        OkGo.post<Void>(ApiUrls.notifyForm).params(params).execute(object : JsonCallback<Void>(context, false) {
            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                // Inverted only in onSuccess, so a failed request leaves the flag and icon
                // unchanged.
                pushEnabled = !pushEnabled
                if (pushEnabled) {
                    findViewById<ImageView>(R.id.ivSwitchNotify).setImageResource(R.mipmap.ic_bottom_switch_on)
                } else {
                    findViewById<ImageView>(R.id.ivSwitchNotify).setImageResource(R.mipmap.ic_bottom_switch_off)
                }
                ToastUtils.showToast(this@SheetDataRemindActivity, "修改成功")
                // The broadcast has no extras and only announces that the setting changed.
                sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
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

    private fun loadNotifyState() {
        val params = HttpParams()
        params.put("works_id", intent.getStringExtra(EXTRA_WORK_ID))
        OkGo.post<NotifyModel>(ApiUrls.formNotifyState).params(params).execute(object : JsonCallback<NotifyModel>(context, false) {
            override fun onSuccess(response: Response<NotifyModel>?) {
                super.onSuccess(response)
                // The server value takes precedence over the intent extra; a null body throws at
                // the non-null assertion.
                pushEnabled = response?.body()!!.form_notify
                if (pushEnabled) {
                    findViewById<ImageView>(R.id.ivSwitchNotify).setImageResource(R.mipmap.ic_bottom_switch_on)
                } else {
                    findViewById<ImageView>(R.id.ivSwitchNotify).setImageResource(R.mipmap.ic_bottom_switch_off)
                }
            }

            override fun onStart(request: Request<NotifyModel, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                showLoading()
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }
        })
    }

    /**
     * Body of the state request; form_notify is the only field read.
     */
    data class NotifyModel(
        val form_notify: Boolean
    ) : Serializable

    companion object {
        /**
         * Callers must put the work id under this key, because both requests send it as works_id.
         */
        const val EXTRA_WORK_ID = "extra_work_id"
        const val EXTRA_IS_PUSH = "extra_is_push"
    }
}
