/*
 * Shows the signed-in user's profile and saves each change to the server as soon as it is made.
 * initViews must run first, since it reads the MeModel from the intent into data and wires every
 * handler. Each editor (nickname, sex, birthday and avatar) updates data and then calls
 * submitProfile, which sends all four fields together. The shared params object and originalName
 * carry state between submissions. Leaving the screen by the back key or the title-bar arrow is
 * refused while the nickname is empty.
 */
package cn.lansabex.hyt_android.ui.me

import android.text.TextUtils
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.CompanyDownListModel
import cn.lansabex.hyt_android.model.DialogModel
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ImageLoader
import cn.lansabex.hyt_android.util.ImageUploader
import cn.lansabex.hyt_android.util.KeyboardHelper
import cn.lansabex.hyt_android.widget.BottomListDialog
import cn.lansabex.hyt_android.widget.ChoosePicDialog
import cn.lansabex.hyt_android.widget.DateChooseDialog

import com.makeramen.roundedimageview.RoundedImageView

class PersonInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_person_info
    }
    /**
     * Set only in initViews from the EXTRA_ME_DATA extra, so the pickers and the submit path must
     * not run before it.
     */
    lateinit var data: MeModel
    var companyList: List<CompanyDownListModel>? = ArrayList()
    /**
     * Reused by every submission; each call puts all four keys again, so a single edit resends the
     * whole profile.
     */
    val params = HttpParams()
    /**
     * Last nickname known to be saved; the focus listener compares against it to skip needless
     * submissions, and it changes only after a successful save.
     */
    var originalName: String = ""
    /**
     * Kept as a field so that onActivityResult can hand picker results back to the dialog that
     * started them.
     */
    var avatarDialog: ChoosePicDialog? = null

    private fun showDatePicker(tvBirth: android.widget.TextView?) {
        val dialog = DateChooseDialog(context, object : DateChooseDialog.DateChooseCallback {
            override fun onDateChosen(dateStr: String) {
                tvBirth?.setText(dateStr)
                // The picked date string is stored as is and sent straight away.
                data.birthdaty = dateStr
                submitProfile()
            }
        })
        dialog.create()
        dialog.show()
    }

    private fun showSexPicker(tvSex: android.widget.TextView) {
        // The keys here are not what is sent: the server code comes from the list position
        // instead.
        val list = mutableListOf(DialogModel("0", "男", false), DialogModel("1", "女", false))
        for (item in list) {
            // Pre-checks the entry whose value matches the shown text; with "未设置" shown, nothing
            // is checked.
            if (item.value == tvSex.text.toString()) { item.isCheck = true; break }
        }
        val dialog = BottomListDialog(context, list, "请选择性别",
                object : BottomListDialog.ItemSelectListener {
                    override fun onItemSelected(item: DialogModel, position: Int) {
                        tvSex.text = item.value
                        // Position 0 (男) gives "1" and position 1 (女) gives "2", matching the
                        // codes that initViews decodes.
                        data.sex = (position + 1).toString()
                        submitProfile()
                    }
                })
        dialog.create()
        dialog.show()
    }

    private fun submitProfile() {
        params.put("name", data.name)
        params.put("sex", data.sex)
        params.put("birthdaty", data.birthdaty)
        params.put("avatar", data.avatar)
        // Runs asynchronously; only a successful reply shows the toast and updates originalName.
        OkGo.post<Void>(ApiUrls.editUserProfile).params(params).execute(object : JsonCallback<Void>(context, true, false) {
            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                ToastUtils.showToast(this@PersonInfoActivity, "修改成功")
                originalName = data.name
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, the avatar dialog would never receive the camera or gallery
        // result.
        avatarDialog?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val etName = findViewById<EditText>(R.id.etName)
            // Checks the text in the field, not the last saved name, so an unsaved but non-empty
            // name still lets the screen close.
            if (TextUtils.isEmpty(etName.text.toString())) {
                // 昵称为空时阻止返回
                ToastUtils.showToast(this, "请输入昵称")
                return true
            }
            finish()
            // Consumes the key after finish so that the default back handling does not also run.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initViews() {
        setTitleText("个人信息")
        // Same empty-name rule as the hardware back key in onKeyDown.
        findViewById<ImageView>(R.id.leftImg)?.setOnClickListener {
            // 如果昵称为空，需要满足完成条件
            val etName = findViewById<EditText>(R.id.etName)
            if (TextUtils.isEmpty(etName.text.toString())) {
                ToastUtils.showToast(this, "请输入昵称")
                return@setOnClickListener
            }
            finish()
        }
        data = intent.getSerializableExtra(EXTRA_ME_DATA) as MeModel
        ImageLoader.loadImageWithPlaceholder(context, data.avatar, findViewById(R.id.ivChangeHead))
        val etName = findViewById<EditText>(R.id.etName)
        etName.setText(data.name)
        originalName = data.name
        findViewById<android.widget.TextView>(R.id.tvUserNamePerson).text = data.mobile
        // Sex codes: "1" is 男, "2" is 女, and any other value, including empty, shows "未设置".
        if (data.sex == "1") {
            findViewById<android.widget.TextView>(R.id.tvSex).text = "男"
        } else if(data.sex=="2") findViewById<android.widget.TextView>(R.id.tvSex).text = "女"
        else {
            findViewById<android.widget.TextView>(R.id.tvSex).text = "未设置"
        }
        if (data.birthdaty.isEmpty()){
            findViewById<android.widget.TextView>(R.id.tvBirth).setText("未设置")
        }else{
            findViewById<android.widget.TextView>(R.id.tvBirth).text = data.birthdaty
        }
        findViewById<RoundedImageView>(R.id.ivChangeHead).setOnClickListener {
            // Any earlier dialog is dismissed and replaced, so only the newest one receives
            // activity results.
            avatarDialog?.dismiss()
            avatarDialog = ChoosePicDialog(context, object : ChoosePicDialog.ChoosePicListener {
                override fun confirm(urlPath: String) {
                    if (!AppUtils.isActivityDestroyed(this@PersonInfoActivity)) {
                        // Shows the chosen local image at once, before the upload finishes; the
                        // server only learns of it after a successful upload.
                        ImageLoader.loadImage(context, urlPath, findViewById(R.id.ivChangeHead))
                    }

                    // 使用ImageUploader进行上传
                    val imageUploader = ImageUploader(context)
                    imageUploader.compressAndUpload(urlPath, object : ImageUploader.UploadCallback {
                        override fun onSuccess(url: String?) {
                            data.avatar = url.toString()
                            // 头像更新后立即提交API
                            submitProfile()
                        }

                        override fun onFailure(error: String?) {
                            error?.let {
                                ToastUtils.showToast(this@PersonInfoActivity, it)
                            }
                        }

                        override fun onProgress(progress: Int) {
                            // 可以显示上传进度
                        }
                    })
                }

                override fun onCancel() {
                }
            })
            // Requests a square crop, which suits the round avatar view.
            avatarDialog!!.setAspectRatio(1f, 1f)
            avatarDialog!!.show()
            avatarDialog!!.hideCloudOption()
        }
        etName.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (TextUtils.isEmpty(etName.text.toString())) {
                    ToastUtils.showToast(this, "请输入昵称")
                    return@setOnFocusChangeListener
                }
                if (etName.text.toString() == originalName) {
                    return@setOnFocusChangeListener
                }
                data.name = etName.text.toString()
                submitProfile()
            }
        }

        // 监听键盘显示/隐藏
        KeyboardHelper.attachKeyboardListener(this, object : KeyboardHelper.OnKeyboardChangeListener {
            override fun keyboardHide(keyboardHeight: Int) {
                // 清除输入框的焦点
                findViewById<EditText>(R.id.etName).clearFocus()
            }

            override fun keyboardShow(keyboardHeight: Int) {
            }
        })
        // ThrottleGuard drops rapid repeat taps so that stacked pickers are not opened.
        findViewById<android.widget.LinearLayout>(R.id.llChangeSex).setOnClickListener { if (ThrottleGuard.isThrottled(it)) return@setOnClickListener; showSexPicker(findViewById(R.id.tvSex)) }
        findViewById<android.widget.LinearLayout>(R.id.llChangeBirth).setOnClickListener { if (ThrottleGuard.isThrottled(it)) return@setOnClickListener; showDatePicker(findViewById(R.id.tvBirth)) }
    }

    companion object {
        const val EXTRA_ME_DATA = "extra_me_data"
    }
}
