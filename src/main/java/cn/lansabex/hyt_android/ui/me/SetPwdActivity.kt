/*
 * Lets the user set a new account password, using two fields with separate show/hide toggles.
 * Tapping confirm checks the input locally and then posts the new password with the user id taken
 * from Paper storage. A loading indicator covers the request. On success, the screen records that
 * a password exists, returns RESULT_OK and closes.
 */
package cn.lansabex.hyt_android.ui.me

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.util.AppUtils

import io.paperdb.Paper

@Deprecated("忘记密码")
class SetPwdActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set_pwd
    }

    /**
     * Track whether each field currently shows plain text; every toggle tap flips the matching
     * flag.
     */
    private var passwordVisible = false
    private var confirmVisible = false

    private fun submitPassword() {
        val params = HttpParams()
        // Requires a "meData" entry in Paper storage; the non-null assertion throws if it is
        // missing.
        params.put("id", Paper.book().read<MeModel>("meData")!!.id)
        // Sends the confirmation field, which the click handler has already checked equals the
        // first field.
        params.put("password", findViewById<EditText>(R.id.tvPwdAgain).text.toString())
        OkGo.post<Void>(ApiUrls.editUser).upJson(ToastUtils.toJson(params))
                .execute(object : JsonCallback<Void>(context, false) {
            override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                showLoading()
            }

            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                ToastUtils.showToast(this@SetPwdActivity, "设置成功")
                // Stores a flag in Paper storage saying a password is now set, for other screens
                // to read.
                Paper.book().write("isPass", "1")
                // Lets the calling screen know the password was set.
                setResult(android.app.Activity.RESULT_OK)
                finish()
            }

            override fun onFinish() {
                super.onFinish()
                // Runs after both success and failure, so the loading indicator never stays up.
                hideLoading()
            }
        })
    }

    override fun initViews() {
        setTitleText("设置密码")
        findViewById<ImageView>(R.id.ivChangePwd).setOnClickListener {
            if (passwordVisible) {
                passwordVisible = false
                findViewById<ImageView>(R.id.ivChangePwd).setImageResource(R.mipmap.ic_pwd_close)
                findViewById<EditText>(R.id.evPwd).transformationMethod =
                        PasswordTransformationMethod.getInstance()
            } else {
                passwordVisible = true
                findViewById<ImageView>(R.id.ivChangePwd).setImageResource(R.mipmap.ic_pwd_open)
                findViewById<EditText>(R.id.evPwd).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
            }
            val passwordEV = findViewById<EditText>(R.id.evPwd)
            // Changing the transformation method can move the cursor, so it is put back at the end
            // while the field has focus.
            if (passwordEV.hasFocus()) {
                passwordEV.setSelection(passwordEV.text.length)
            }
        }

        findViewById<ImageView>(R.id.ivChangeSurePwd).setOnClickListener {
            if (confirmVisible) {
                confirmVisible = false
                findViewById<ImageView>(R.id.ivChangeSurePwd).setImageResource(R.mipmap.ic_pwd_close)
                findViewById<EditText>(R.id.tvPwdAgain).transformationMethod =
                        PasswordTransformationMethod.getInstance()
            } else {
                confirmVisible = true
                findViewById<ImageView>(R.id.ivChangeSurePwd).setImageResource(R.mipmap.ic_pwd_open)
                findViewById<EditText>(R.id.tvPwdAgain).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
            }
            val passwordEV = findViewById<EditText>(R.id.tvPwdAgain)
            if (passwordEV.hasFocus()) {
                passwordEV.setSelection(passwordEV.text.length)
            }
        }

        findViewById<TextView>(R.id.tvConfirmPwd).setOnClickListener {
            // First field checks, in order: not empty, at least 6 characters, then
            // AppUtils.isValidPassword; any failure shows the same hint.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.evPwd).text.toString()) ||
                    findViewById<EditText>(R.id.evPwd).text.toString().length < 6 ||
                    !AppUtils.isValidPassword(findViewById<EditText>(R.id.evPwd).text.toString())) {
                ToastUtils.showToast(this@SetPwdActivity, "请输入6-16位英文和数字的密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.tvPwdAgain).text.toString())) {
                ToastUtils.showToast(this@SetPwdActivity, "请再次输入密码")
                return@setOnClickListener
            }
            // Mismatch is checked only after both fields pass their own checks, so each error
            // shows on its own.
            if (findViewById<EditText>(R.id.tvPwdAgain).text.toString() !=
                    findViewById<EditText>(R.id.evPwd).text.toString()) {
                ToastUtils.showToast(this@SetPwdActivity, "两次密码输入不一致，请重新输入")
                return@setOnClickListener
            }
            submitPassword()
        }
    }
}
