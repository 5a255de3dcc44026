/*
 * Lets the user edit a work's settings: title, description, cover image, and the switches for auto
 * page turning, looping, page numbers and WeChat authorization. initViews fills the screen either
 * from a ContentBean passed in the intent plus a details request, or from just an id, and wires
 * all the click handlers. The four Boolean flags are the shared state: every switch click flips
 * one and calls refreshSwitchViews to redraw the icons. The "完成" button checks the inputs and
 * calls submitWork, which posts everything to the edit endpoint and finishes with RESULT_OK.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.model.ContentDetailBean
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ImageLoader
import cn.lansabex.hyt_android.util.ImageUploader
import cn.lansabex.hyt_android.util.KeyboardHelper
import cn.lansabex.hyt_android.widget.ChoosePicDialog
import cn.lansabex.hyt_android.widget.TipDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class WorkSettingActivity : BaseActivity() {

    /**
     * Intent extra keys. EXTRA_DATA carries a serialized ContentBean, EXTRA_ID a works id, and
     * EXTRA_FROM a source tag where "template" makes initViews take the id from EXTRA_ID.
     */
    companion object {
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_DATA = "extra_data"
        const val EXTRA_FROM = "extra_from"
    }

    // 作品中页面自动翻页（auto_page）/ 循环播放（is_loop）
    var autoPageEnabled = false
    var loopEnabled = false

    // H5 设置：页码 / 访问微信授权 / 编辑状态
    var showPageEnabled = false
    var accessWechat = false
    /**
     * Set by the first refreshSwitchViews call, so the etTime TextWatcher is attached only once
     * however many times the switches are redrawn.
     */
    private var switchViewsInitialized = false
    /**
     * Taken from the passed model and sent back as "state" in the details request. submitWork
     * sends "2" only when this is exactly "2", and "0" for any other value.
     */
    var status: String = "0"

    /**
     * Kept empty until a cover is known, and in that case submitWork leaves out the "cover"
     * parameter. For an uploaded local image it holds the returned remote URL, not the local path.
     */
    var coverUrl: String = ""
    var coverDialog: ChoosePicDialog? = null
    var worksId: String = ""
    /**
     * A single HttpParams instance kept on the activity and filled by every submitWork call.
     */
    val params = HttpParams()

    override fun getLayoutId() = R.layout.activity_work_setting

    /**
     * Redraws all four switch icons from the current flags. When auto page is off it hides the
     * delay title, input, unit label and divider and closes the keyboard. When auto page is on it
     * shows them again.
     */
    private fun refreshSwitchViews() {
        if (!switchViewsInitialized) {
            findViewById<EditText>(R.id.etTime).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Runs only while autoPageEnabled is false. Any non-empty text of "0", or a number
                // outside 3..60, clears the field and shows the range toast: for example "2" is
                // cleared while "45" is kept.
                override fun afterTextChanged(s: Editable?) {
                    if (!autoPageEnabled) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            if (s.toString() == "0" ||
                                s.toString().toInt() > 60 ||
                                s.toString().toInt() < 3
                            ) {
                                findViewById<EditText>(R.id.etTime).setText("")
                                ToastUtils.showToast(this@WorkSettingActivity, "播放秒数为3~60秒")
                            }
                        }
                    }
                }
            })
        }
        switchViewsInitialized = true
        // Hiding the delay row does not clear etTime, but submitWork ignores its text while auto
        // page is off.
        if (!autoPageEnabled) {
            findViewById<ImageView>(R.id.ivSwitchAutoPage).setImageResource(R.mipmap.ic_bottom_switch_off)
            findViewById<TextView>(R.id._title_page_delay).visibility = View.GONE
            findViewById<EditText>(R.id.etTime).visibility = View.GONE
            findViewById<TextView>(R.id.tv_second).visibility = View.GONE
            findViewById<View>(R.id._divider_page_delay).visibility = View.GONE
            KeyboardHelper.hideKeyboard(context, findViewById(R.id.etTime))
        } else {
            // 开启自动翻页时再展示自动播放描述与相关控件
            findViewById<ImageView>(R.id.ivSwitchAutoPage).setImageResource(R.mipmap.ic_bottom_switch_on)
            findViewById<TextView>(R.id._title_page_delay).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_second).visibility = View.VISIBLE
            findViewById<View>(R.id._divider_page_delay).visibility = View.VISIBLE
        }
        if (loopEnabled) {
            findViewById<ImageView>(R.id.iv_loop).setImageResource(R.mipmap.ic_bottom_switch_on)
        } else {
            findViewById<ImageView>(R.id.iv_loop).setImageResource(R.mipmap.ic_bottom_switch_off)
        }
        if (showPageEnabled) {
            findViewById<ImageView>(R.id.iv_page).setImageResource(R.mipmap.ic_bottom_switch_on)
        } else {
            findViewById<ImageView>(R.id.iv_page).setImageResource(R.mipmap.ic_bottom_switch_off)
        }
        if (accessWechat) {
            findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.ic_bottom_switch_on)
        } else {
            findViewById<ImageView>(R.id.iv_wx).setImageResource(R.mipmap.ic_bottom_switch_off)
        }
    }

    /**
     * Builds the request from the form and the flags. An empty title falls back to "未命名场景" and an
     * empty description to the default blurb. auto_time is sent only while auto page is on and is
     * "" otherwise. Flags are sent as "1" or "0", and last_client is always "mobile".
     */
    private fun submitWork() {
        params.put("works_id", worksId)
        params.put("type", "1")

        val title = findViewById<EditText>(R.id.etWorkName).text.toString().let {
            if (it.isEmpty()) "未命名场景" else it
        }
        params.put("title", title)

        if (coverUrl.isNotEmpty()) {
            params.put("cover", coverUrl)
        }

        val desc = findViewById<EditText>(R.id.etWorkDesc).text.toString().let {
            if (it.isEmpty()) "我做了个超棒的h5，快来看看吧~" else it
        }
        params.put("desc", desc)

        params.put("auto_page", if (autoPageEnabled) "1" else "0")
        params.put("auto_time", if (autoPageEnabled) findViewById<EditText>(R.id.etTime).text.toString() else "")
        params.put("is_loop", if (loopEnabled) "1" else "0")
        params.put("show_page", if (showPageEnabled) "1" else "0")
        params.put("access_wechat", if (accessWechat) "1" else "0")
        params.put("last_client", "mobile")
        params.put("status", if (status == "2") "2" else "0")

        // On success the returned ContentBean goes back to the caller as the "item" extra with
        // RESULT_OK. The activity then finishes and sends the reback broadcast.
        OkGo.post<ContentBean>(ApiUrls.editWorks).params(params)
            .execute(object : JsonCallback<ContentBean>(context, false) {
                override fun onSuccess(response: Response<ContentBean>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@WorkSettingActivity, "设置成功")
                    val intent = Intent()
                    intent.putExtra("item", response?.body())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
                }
            })
    }

    override fun initViews() {
        setTitleText("设置")

        // With a model, the title and cover are shown from the model right away. The details
        // request then overwrites the cover, the flags and all three text fields. Without a model,
        // only the id is known, so the switches are drawn from their false defaults.
        if (intent.hasExtra(EXTRA_DATA)) {
            val model = intent.getSerializableExtra(EXTRA_DATA) as ContentBean
            if (!TextUtils.isEmpty(model.cover)) {
                Glide.with(context).load(model.cover).into(findViewById<ImageView>(R.id.ivWorkSettingPreview))
                coverUrl = model.cover
            }
            status = model.status.toString()
            findViewById<EditText>(R.id.etWorkName).setText(model.title)
            OkGo.post<ContentDetailBean>(ApiUrls.worksDetails)
                .params("works_id", model.id)
                .params("state", status)
                .execute(object : JsonCallback<ContentDetailBean>(context, false, false) {
                    override fun onSuccess(response: Response<ContentDetailBean>?) {
                        super.onSuccess(response)
                        // A non-empty coverImage replaces both coverUrl and the preview, drawn
                        // center-cropped with 5px rounded corners and the default picture as
                        // placeholder and error image.
                        if (!TextUtils.isEmpty(response?.body()!!.coverImage)) {
                            coverUrl = response.body()!!.coverImage
                            val options = RequestOptions()
                                .error(R.mipmap.ic_default_pic)
                                .placeholder(R.mipmap.ic_default_pic)
                                .transforms(MultiTransformation(CenterCrop(), RoundedCorners(5)))
                            context?.let {
                                Glide.with(it)
                                    .load(response.body()!!.coverImage)
                                    .apply(options)
                                    .into(findViewById<ImageView>(R.id.ivWorkSettingPreview))
                            }
                        }
                        // The server sends these flags as strings; only "1" counts as on. isAuth
                        // is converted to a string first, so a numeric 1 also matches.
                        autoPageEnabled = response.body()!!.autoPage == "1"
                        loopEnabled = response.body()!!.loop == "1"
                        showPageEnabled = response.body()!!.slideNumber == "1"
                        accessWechat = response.body()!!.isAuth.toString() == "1"
                        findViewById<EditText>(R.id.etTime).setText(response.body()!!.autoTime)
                        findViewById<EditText>(R.id.etWorkName).setText(
                            if (response.body()!!.title.isEmpty()) "未命名场景" else response.body()!!.title
                        )
                        findViewById<EditText>(R.id.etWorkDesc).setText(
                            if (response.body()!!.description.isEmpty()) "我做了个超棒的h5，快来看看吧~" else response.body()!!.description
                        )
                        // In this path the switch icons and the etTime watcher are set up only
                        // after the details arrive.
                        refreshSwitchViews()
                    }

                    override fun onStart(request: Request<ContentDetailBean, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        showLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })
            // When opened from a template, the id to edit comes from EXTRA_ID instead of the
            // model's own id. The !! on getStringExtra throws if that extra is absent.
            if (intent.getStringExtra(EXTRA_FROM) == "template") {
                worksId = intent.getStringExtra(EXTRA_ID)!!
            } else {
                worksId = model.id
            }
        } else {
            worksId = intent.getStringExtra(EXTRA_ID)!!
            refreshSwitchViews()
        }

        findViewById<TextView>(R.id.tvChangeCover).setOnClickListener { v ->
            if (!ThrottleGuard.isThrottled(v)) {
                // Any earlier dialog is dismissed first, so at most one cover picker stays open.
                if (coverDialog != null) {
                    coverDialog?.dismiss()
                }
                coverDialog = ChoosePicDialog(context, object : ChoosePicDialog.ChoosePicListener {
                    override fun confirm(path: String) {
                        // A path starting with "http" is already remote and is used as the cover
                        // directly. Any other path is a local file that must be compressed and
                        // uploaded first.
                        if (path.startsWith("http")) {
                            coverUrl = path
                            ImageLoader.loadImage(context, path, findViewById(R.id.ivWorkSettingPreview))
                        } else {
                            // The loading indicator is shown on whatever activity is on top and is
                            // hidden again on both success and failure.
                            MyApplication.getTopActivity().showLoading()
                            ImageUploader(context).compressAndUpload(path, object : ImageUploader.UploadCallback {
                                override fun onSuccess(url: String?) {
                                    MyApplication.getTopActivity().hideLoading()
                                    coverUrl = url.toString()
                                    // The preview shows the local file, while coverUrl stores the
                                    // uploaded URL that submitWork sends.
                                    ImageLoader.loadImage(context, path, findViewById(R.id.ivWorkSettingPreview))
                                }

                                override fun onProgress(percent: Int) {}

                                override fun onFailure(error: String?) {
                                    if (error != null) {
                                        ToastUtils.showToast(this@WorkSettingActivity, error)
                                    }
                                    MyApplication.getTopActivity().hideLoading()
                                }
                            })
                        }
                    }

                    override fun onCancel() {}
                })
                // Cropping is turned off for the picker, so the chosen image is used at its own
                // size.
                coverDialog?.cropEnabled = false
                coverDialog?.show()
            }
        }

        findViewById<ImageView>(R.id.ivSwitchAutoPage).setOnClickListener {
            autoPageEnabled = !autoPageEnabled
            refreshSwitchViews()
        }

        // Checks run in order and stop at the first failure: title, description, then, only with
        // auto page on, etTime must be non-empty and within 3..60. For example 61 is rejected by
        // the upper-bound check, while 3 and 60 both pass.
        setRightText("完成", View.OnClickListener { v ->
            if (!ThrottleGuard.isThrottled(v)) {
                if (findViewById<EditText>(R.id.etWorkName).text.toString().isEmpty()) {
                    ToastUtils.showToast(context, "作品标题不能为空")
                    return@OnClickListener
                }
                if (findViewById<EditText>(R.id.etWorkDesc).text.toString().isEmpty()) {
                    ToastUtils.showToast(context, "作品描述不能为空")
                    return@OnClickListener
                }
                if (autoPageEnabled) {
                    if (findViewById<EditText>(R.id.etTime).text.toString().isEmpty()) {
                        ToastUtils.showToast(this, "请输入每页播放秒数")
                        return@OnClickListener
                    }
                    if (findViewById<EditText>(R.id.etTime).text.toString().toInt() < 3) {
                        ToastUtils.showToast(this, "播放秒数为3~60秒")
                        return@OnClickListener
                    }
                    if (findViewById<EditText>(R.id.etTime).text.toString().toInt() > 60) {
                        ToastUtils.showToast(this, "播放秒数为3~60秒")
                        return@OnClickListener
                    }
                }
                submitWork()
            }
        })

        findViewById<TextView>(R.id.tvTips).setOnClickListener { v ->
            if (!ThrottleGuard.isThrottled(v)) {
                // The tip explains what turning on WeChat authorization gives: the visitors'
                // WeChat avatars and nicknames. The final true argument is passed through to
                // TipDialog unchanged.
                val dialog = TipDialog(
                    context,
                    "设置说明"
                    , "开启授权后，您可以看到客户的微信头像和昵称，让数据更丰富，便于筛选转化意愿更高的客户。"
                    , "我知道了", true
                )
                dialog.setOnSureClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }

        // The loop, page-number and WeChat switches only flip their flag and redraw. Their values
        // reach the server only when submitWork runs.
        findViewById<ImageView>(R.id.iv_loop).setOnClickListener {
            loopEnabled = !loopEnabled
            refreshSwitchViews()
        }

        findViewById<ImageView>(R.id.iv_page).setOnClickListener {
            showPageEnabled = !showPageEnabled
            refreshSwitchViews()
        }

        findViewById<ImageView>(R.id.iv_wx).setOnClickListener {
            accessWechat = !accessWechat
            refreshSwitchViews()
        }
    }

    /**
     * Results are forwarded to the current cover dialog, if there is one, so it can receive the
     * image chosen in the picker it opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        coverDialog?.handleActivityResult(requestCode, resultCode, data)
    }
}
