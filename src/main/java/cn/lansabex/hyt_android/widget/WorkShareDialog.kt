/*
 * A bottom-anchored dialog for sharing a work. It shows the cover, an editable title and
 * description, and a QR code of shareUrl, and each share button reports a position through
 * ShareCallback. Before sharing or closing, the field text and coverChanged are compared with the
 * baseline held in workTitle, workDesc and coverChanged. Any difference posts buildSaveParams to
 * editWorks, and only a successful save moves the baseline on. setOnShareClickListener must be
 * called before any share tap.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ImageLoader
import cn.lansabex.hyt_android.util.ImageUploader
import cn.lansabex.hyt_android.util.QrCodeUtil

/**
 * 作品分享弹窗，布局为 `view_share_page.xml`。
 * 分享前若标题、描述或封面有修改，先保存作品设置再分享。
 */
class WorkShareDialog(
    context: Context,
    private var fragment: Fragment?,
    item: ContentBean
) : Dialog(context, R.style.bottomSheetStyle) {

    interface ShareCallback {
        fun onShare(position: Int, item: ContentBean, url: String)
    }

    /**
     * Dialog wraps the context it is given with the bottomSheetStyle theme for its own context
     * property, so this keeps the caller's original context for the QR code and the cover picker.
     */
    private val hostContext: Context = context
    var cover: String? = item.cover
    /**
     * Set when a new cover is picked and cleared only after a successful save. Together with
     * workTitle and workDesc it forms the baseline that decides whether a save is needed.
     */
    var coverChanged = false
    var workTitle: String? = item.title
    var workDesc: String? = item.desc
    var workId: String = item.id
    /**
     * buildSaveParams sends 2 only when status is 2; every other value is saved as 0.
     */
    var status = item.status
    /**
     * Example: for id "42" this is workPreviewUrl followed by "42&status=2". The same URL is encoded
     * into the QR code and passed to every share.
     */
    var shareUrl: String? = ApiUrls.workPreviewUrl + item.id + "&status=2"
    private var ready = true
    var item: ContentBean? = item
    /**
     * Stays unset until setOnShareClickListener runs, so a share tap before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shareClickListener: ShareCallback
    /**
     * Holds the current cover picker, so a second tap on tvChangeCover dismisses the old picker
     * before showing a new one.
     */
    var coverDialog: ChoosePicDialog? = null

    fun setOnShareClickListener(shareClickListener: ShareCallback) {
        this.shareClickListener = shareClickListener
    }

    /**
     * Reads the fields at call time. An empty title or description falls back to the same defaults
     * onCreate uses, cover is included only when non-empty, and workId is sent under both workId
     * and works_id.
     */
    fun buildSaveParams(): HttpParams {
        val params = HttpParams()
        params.put("workId", workId)
        val title = findViewById<EditText>(R.id.etWorkName)
        if (title.text.isEmpty()) {
            params.put("title", "未命名场景")
        } else {
            params.put("title", title.text.toString())
        }
        val desc = findViewById<EditText>(R.id.etWorkDesc)
        if (desc.text.isEmpty()) {
            params.put("desc", "我做了个超棒的h5，快来看看吧~")
        } else {
            params.put("desc", desc.text.toString())
        }
        if (cover?.isNotEmpty() == true) {
            params.put("cover", cover!!)
        }
        params.put("status", if (status == 2) 2 else 0)
        params.put("works_id", workId)
        params.put("type", "1")
        params.put("last_client", "mobile")
        return params
    }

    /**
     * Rejects an empty title or description with a toast and sends no request. If nothing differs
     * from the baseline it shares at once without a network call; otherwise it saves first and
     * shares only in onSuccess, so a failed save shares nothing.
     */
    fun submitAndShare(position: Int) {
        val title = findViewById<EditText>(R.id.etWorkName)
        if (title.text.toString().isEmpty()) {
            ToastUtils.showToast(context, "作品标题不能为空")
            return
        }
        val desc = findViewById<EditText>(R.id.etWorkDesc)
        if (desc.text.toString().isEmpty()) {
            ToastUtils.showToast(context, "作品描述不能为空")
            return
        }
        // Example: an item whose title is "" shows the default title in onCreate. The field then
        // no longer equals workTitle, so the first share saves before sharing.
        if (findViewById<EditText>(R.id.etWorkDesc).text.toString() == workDesc &&
            findViewById<EditText>(R.id.etWorkName).text.toString() == workTitle &&
            !coverChanged
        ) {
            // item and shareUrl are set at construction, but both are public vars, so setting
            // either to null makes this throw.
            shareClickListener.onShare(position, item!!, shareUrl!!)
            return
        }
        OkGo.post<ContentBean>(ApiUrls.editWorks)
            .params(buildSaveParams())
            .execute(object : JsonCallback<ContentBean>(context, false) {
                override fun onSuccess(response: Response<ContentBean>?) {
                    super.onSuccess(response)
                    // The baseline is updated once the save is done, so the close button afterwards
                    // treats these values as saved; a failed save keeps them unsaved.
                    workDesc = findViewById<EditText>(R.id.etWorkDesc).text.toString()
                    workTitle = findViewById<EditText>(R.id.etWorkName).text.toString()
                    coverChanged = false
                    // Sharing runs after the baseline update. The reback broadcast then notifies
                    // any receiver registered for that action that the work was saved.
                    shareClickListener.onShare(position, item!!, shareUrl!!)
                    this@WorkShareDialog.context.sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_share_page)
        // The back key and outside taps don't close the dialog, so leaving goes through shareClose
        // and its unsaved-change check.
        setCancelable(false)
        if (TextUtils.isEmpty(cover)) {
            findViewById<ImageView>(R.id.ivWorkSettingPreview).setImageResource(R.mipmap.ic_default_pic_setting)
        } else {
            Glide.with(context).load(cover).into(findViewById<ImageView>(R.id.ivWorkSettingPreview))
        }
        findViewById<EditText>(R.id.etWorkName).setText(
            if (workTitle != null && workTitle!!.isEmpty()) "未命名场景" else workTitle
        )
        findViewById<EditText>(R.id.etWorkDesc).setText(
            if (workDesc != null && workDesc!!.isEmpty()) "我做了个超棒的h5，快来看看吧~" else workDesc
        )
        // The QR code encodes shareUrl as it was at construction; changing shareUrl later doesn't
        // redraw it.
        findViewById<ImageView>(R.id.ivShareQR).setImageBitmap(QrCodeUtil.createQrCodeBitmap(hostContext, shareUrl))

        findViewById<TextView>(R.id.tvChangeCover).setOnClickListener {
            if (coverDialog != null) {
                coverDialog!!.dismiss()
            }
            // A picked URL starting with http is treated as already uploaded and stored in cover
            // at once. Any other path is compressed and uploaded, and cover changes only when the
            // upload succeeds.
            coverDialog = ChoosePicDialog(hostContext, fragment, object : ChoosePicDialog.ChoosePicListener {
                override fun confirm(urlPath: String) {
                    // This is set before any upload finishes, so a failed upload still counts as a
                    // change while cover keeps its previous value.
                    coverChanged = true
                    ImageLoader.loadImage(hostContext, urlPath, findViewById(R.id.ivWorkSettingPreview))
                    if (urlPath.startsWith("http")) {
                        cover = urlPath
                        ImageLoader.loadImage(context, urlPath, findViewById(R.id.ivWorkSettingPreview))
                    } else {
                        // The loading indicator on the top activity is hidden on both upload
                        // success and failure.
                        MyApplication.getTopActivity().showLoading()
                        val imageUploader = ImageUploader(context)
                        imageUploader.compressAndUpload(urlPath, object : ImageUploader.UploadCallback {
                            override fun onProgress(progress: Int) {}

                            override fun onSuccess(uploadedUrl: String?) {
                                cover = uploadedUrl.toString()
                                ImageLoader.loadImage(context, urlPath, findViewById(R.id.ivWorkSettingPreview))
                                MyApplication.getTopActivity().hideLoading()
                            }

                            override fun onFailure(error: String?) {
                                if (error != null) {
                                    ToastUtils.showToast(context, error)
                                }
                                MyApplication.getTopActivity().hideLoading()
                            }
                        })
                    }
                }

                override fun onCancel() {}
            })
            if (coverDialog != null) {
                coverDialog!!.cropEnabled = false
            }
            coverDialog!!.show()
        }
        // Closing uses the same baseline comparison as submitAndShare: if nothing changed it
        // closes at once, otherwise it asks whether to save.
        findViewById<ImageView>(R.id.shareClose).setOnClickListener {
            if (findViewById<EditText>(R.id.etWorkDesc).text.toString() == workDesc &&
                findViewById<EditText>(R.id.etWorkName).text.toString() == workTitle &&
                !coverChanged
            ) {
                dismiss()
            } else {
                val tipDialog = TipDialog(context, "温馨提示", "是否保存当前修改内容")
                tipDialog.setButtonTexts("不保存", "保存")
                tipDialog.show()
                // Saving repeats the empty-field checks, and a toast keeps the tip dialog open.
                // This dialog closes only after editWorks succeeds, so a failed save leaves it
                // open with the edits.
                tipDialog.setOnSureClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        if (findViewById<EditText>(R.id.etWorkName).text.toString().isEmpty()) {
                            ToastUtils.showToast(context, "作品标题不能为空")
                            return
                        }
                        if (findViewById<EditText>(R.id.etWorkDesc).text.toString().isEmpty()) {
                            ToastUtils.showToast(context, "作品描述不能为空")
                            return
                        }
                        tipDialog.dismiss()
                        OkGo.post<ContentBean>(ApiUrls.editWorks)
                            .params(buildSaveParams())
                            .execute(object : JsonCallback<ContentBean>(context, false) {
                                override fun onSuccess(response: Response<ContentBean>?) {
                                    super.onSuccess(response)
                                    this@WorkShareDialog.dismiss()
                                    this@WorkShareDialog.context.sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
                                }
                            })
                    }
                })
                // Discarding closes both dialogs without a request and leaves the baseline and
                // cover as they are.
                tipDialog.setOnCancelClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        tipDialog.dismiss()
                        dismiss()
                    }
                })
            }
        }
        // Each share button is filtered by ThrottleGuard and passes its own position: tvShareWx 0,
        // tvSharePYQ 1, tvShareQQ 2, tvShareWb 3, tvShareCopyLink 4.
        findViewById<TextView>(R.id.tvShareWx).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            submitAndShare(0)
        }
        findViewById<TextView>(R.id.tvSharePYQ).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            submitAndShare(1)
        }
        findViewById<TextView>(R.id.tvShareQQ).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            submitAndShare(2)
        }
        findViewById<TextView>(R.id.tvShareWb).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            submitAndShare(3)
        }
        findViewById<TextView>(R.id.tvShareCopyLink).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            submitAndShare(4)
        }
    }

    /**
     * The window settings come after super.show(): full width, content height, anchored to the
     * bottom, with a transparent background and the bottom sheet animation.
     */
    override fun show() {
        super.show()
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
    }
}
