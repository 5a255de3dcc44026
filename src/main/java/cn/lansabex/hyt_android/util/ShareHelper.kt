/*
 * Shares a content item as a web link through the Umeng social SDK, then reports the completed
 * share to the server. share() builds a UMWeb from the link, title, description and cover image
 * and starts a ShareAction, and its ShareCallback handles the rest. onStart shows a loading
 * indicator on the top activity, and onCancel, onResult and onError each hide it. On success the
 * callback shows a toast, dismisses the share dialog, maps the platform to a scene name and posts
 * it to the share endpoint. On error it may show an install hint, then logs the failure.
 */
package cn.lansabex.hyt_android.util

import android.app.Activity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.widget.WorkShareDialog
import com.apkfuns.logutils.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareHelper {

    /**
     * activity and item may be null; a null item leaves the title, description and thumbnail
     * source null. The dialog is passed in only so the callback can dismiss it after a successful
     * share.
     */
    fun share(activity: Activity?, item: ContentBean?, qrUrl: String, media: SHARE_MEDIA?,dialog: WorkShareDialog) {
        val web = UMWeb(qrUrl)
        web.title = item?.title
        web.description = item?.desc
        web.setThumb(UMImage(activity, item?.cover))
        ShareAction(activity).setPlatform(media).withMedia(web)
            .setCallback(ShareCallback(activity, dialog,item,qrUrl)).share()
    }

    /**
     * Keeps the same activity, dialog, item and link that share() used, so the result handlers can
     * show toasts, dismiss the dialog and report the share.
     */
    class ShareCallback(
        private val activity: Activity?,
        private val dialog: WorkShareDialog,
        private val item: ContentBean?,
        private val qrUrl: String?
    ) :
        UMShareListener {

        override fun onCancel(share_media: SHARE_MEDIA) {
            // Loading is hidden on MyApplication's top activity, which is not necessarily the
            // activity stored in this callback.
            MyApplication.getTopActivity().hideLoading()
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            MyApplication.getTopActivity().hideLoading()
            activity?.let { ToastUtils.showToast(it, "分享成功") }
            dialog.dismiss()
            // Example: SHARE_MEDIA.WEIXIN_CIRCLE becomes "wechat_moment". Any platform other than
            // the four listed is reported as "unknown".
            val shareMedia = when (share_media) {
                SHARE_MEDIA.WEIXIN -> {
                    "wechat"
                }
                SHARE_MEDIA.WEIXIN_CIRCLE -> {
                    "wechat_moment"
                }
                SHARE_MEDIA.QQ -> {
                    "qq"
                }
                SHARE_MEDIA.SINA -> {
                    "blog"
                }
                else -> {
                    "unknown"
                }
            }

            //调用分享接口
            OkGo.post<Void?>(ApiUrls.shareWorks)
                .params("works_id", item?.id)
                .params("return_data", "{}")
                .params("scene", shareMedia)
                .params("link_address", qrUrl)
                .execute(object : JsonCallback<Void?>(activity, false) {
                    // The report sends the item id (null when item is null), an empty JSON object
                    // as return_data, the scene and the link. This override adds nothing to the
                    // JsonCallback base handling.
                    override fun onSuccess(response: Response<Void?>?) {
                        super.onSuccess(response)
                    }
                })
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            MyApplication.getTopActivity().hideLoading()
            // A hint appears only when both the platform and an exact match of the message text
            // agree. Any other error gets no toast and is only logged below. WEIXIN and
            // WEIXIN_CIRCLE show the same hint.
            if (share_media == SHARE_MEDIA.WEIXIN && throwable.message.equals("错误码：2008 错误信息：没有安装应用")) {
                activity?.let { ToastUtils.showToast(it, "请安装微信应用") }
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE && throwable.message.equals("错误码：2008 错误信息：没有安装应用")) {
                activity?.let { ToastUtils.showToast(it, "请安装微信应用") }
            } else if (share_media == SHARE_MEDIA.QQ && throwable.message.equals("错误码：2008 错误信息：没有安装应用")) {
                activity?.let { ToastUtils.showToast(it, "请安装QQ应用") }
            } else if (share_media == SHARE_MEDIA.SINA && throwable.message.equals("错误码：2008 错误信息：没有安装应用")) {
                activity?.let { ToastUtils.showToast(it, "请安装微博应用") }
            }
            LogUtils.d("share-----", share_media.name + "---- " + throwable.message)
        }

        override fun onStart(share_media: SHARE_MEDIA) {
            // Paired with the hideLoading calls in onCancel, onResult and onError.
            MyApplication.getTopActivity().showLoading()
        }


    }
}
