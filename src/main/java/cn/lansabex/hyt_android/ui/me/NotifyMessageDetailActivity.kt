/*
 * Shows a single push message. initViews takes the title from the EXTRA_TITLE extra, then
 * loadDetail posts the EXTRA_ID extra as pushId to pushDetails and puts the returned content into
 * the text view.
 */
package cn.lansabex.hyt_android.ui.me

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.PushListModel

import kotlinx.android.synthetic.main.activity_notify_message_detail.*

class NotifyMessageDetailActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys that callers must set before starting this activity.
         */
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_ID = "extra_id"
    }

    private fun loadDetail() {
        OkGo.post<PushListModel>(ApiUrls.pushDetails)
                .params("pushId", intent.getStringExtra(EXTRA_ID))
                .execute(object : JsonCallback<PushListModel>(context, false) {
                    override fun onSuccess(response: Response<PushListModel>?) {
                        super.onSuccess(response)
                        tvMessageDetail.text = response?.body()?.content
                    }
                })
    }

    override fun initViews() {
        // A missing title extra is rendered by the string template as the literal text "null".
        setTitleText("${intent.getStringExtra(EXTRA_TITLE)}")
        loadDetail()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notify_message_detail;
    }

}
