/*
 * Lets the user reset a forgotten login password or change the current one, using an SMS code.
 * initViews picks one of two modes from the "type" intent extra. It then wires a code-request
 * button, two show/hide toggles and a submit button. A code request posts to ApiUrls.identify, and
 * only a successful one starts the shared countdown timer, which onDestroy cancels. Submit checks
 * the fields in order and stops with a toast at the first failure; submitNewPassword then posts
 * the reset, and on success the "setting" mode logs out while any other mode just closes the
 * screen.
 */
package cn.lansabex.hyt_android.ui.login

import android.graphics.Typeface
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.CryptoUtil
import cn.lansabex.hyt_android.widget.SmsCountDownTimer
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_forget_pwd.*

/**
 * Function: 忘记密码 / 修改登录密码页面
 */
class ForgetPwdActivity : BaseActivity() {

    // Created once in initViews and reused by every code request; the safe calls skip it in the
    // callback and onDestroy if it was never created.
    var timer : SmsCountDownTimer? = null

    // Per-field show/hide state; false means masked, which matches how the fields first appear.
    var pwd1Visibility = false
    var pwd2Visibility = false

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }

    /**
     * 初始化界面
     */
    override fun initViews(){

        // Only the exact extra "login" gives the forgot-password mode; any other value, including
        // a missing extra, takes the change-password branch.
        if (intent.getStringExtra("type") =="login"){
            setTitleText("忘记密码")
            tvComplete.text="重置密码"
        }else{
            // Fills the number from the profile stored under "meData" and locks the field, so the
            // code goes to the account's own phone; the !! throws if nothing is stored there.
            evPhoneNumber.setText(Paper.book().read<MeModel>("meData")!!.mobile)
            evPhoneNumber.isEnabled=false
            tvComplete.text="确定"
            setTitleText("修改登录密码")
        }

        timer=SmsCountDownTimer(context,tvGetCode,false,60000,1000)

        //设置字体
        evPwd1.typeface= Typeface.SANS_SERIF
        evPwd2.typeface=Typeface.SANS_SERIF

        tvGetCode.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Checks only for an empty number; the field's hint is reused as the error
                // message.
                if (evPhoneNumber.text.isEmpty()){
                    ToastUtils.showToast(context,evPhoneNumber.hint.toString())
                    return
                }
                val params= HttpParams()
                params.put("mobile",evPhoneNumber.text.toString())
                params.put("type","resetPassword")
                OkGo.post<Void>(ApiUrls.identify).params(params)
                    .execute(object : JsonCallback<Void>(context,false){
                        override fun onSuccess(response: Response<Void>?) {
                            super.onSuccess(response)
                            ToastUtils.showToast(this@ForgetPwdActivity,"发送成功")

                            // Started only after the server reports success, so a failed request
                            // leaves the button free for another try.
                            timer?.start()

                        }
                        // The loading indicator covers the whole request; onFinish hides it
                        // whether the call succeeded or failed.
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

        })
        ivLoginEye1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pwd1Visibility=!pwd1Visibility
                if (pwd1Visibility) {
                    ivLoginEye1.setImageResource(R.mipmap.ic_login_open_eye)
                    evPwd1.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivLoginEye1.setImageResource(R.mipmap.ic_login_close_eye)
                    evPwd1.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Changing transformationMethod resets the cursor, so it is moved back to the end
                // and focus is restored; the typeface is set again so both modes keep the same
                // font.
                evPwd1.setSelection(evPwd1.text.length)
                evPwd1.requestFocus()
                //设置字体
                evPwd1.typeface=Typeface.SANS_SERIF
            }

        })

        ivLoginEye2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pwd2Visibility=!pwd2Visibility
                if (pwd2Visibility) {
                    ivLoginEye2.setImageResource(R.mipmap.ic_login_open_eye)
                    evPwd2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivLoginEye2.setImageResource(R.mipmap.ic_login_close_eye)
                    evPwd2.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                evPwd2.setSelection(evPwd2.text.length)
                evPwd2.requestFocus()
                //设置字体
                evPwd2.typeface=Typeface.SANS_SERIF
            }

        })


        tvComplete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Checks run in screen order and return at the first failure, so only one toast
                // shows per tap.
                if (evPhoneNumber.text.isEmpty()){
                    ToastUtils.showToast(context,evPhoneNumber.hint.toString())
                    return
                }
                if (etCodeForget.text.isEmpty()){
                    ToastUtils.showToast(context,etCodeForget.hint.toString())
                    return
                }

                if(evPwd1.text.isEmpty()){
                    ToastUtils.showToast(context,"请输入密码")

                    return
                }
                if(evPwd2.text.isEmpty()){
                    ToastUtils.showToast(context,"请确认密码")

                    return
                }

                // The first password must be 6 to 16 characters and pass AppUtils.isValidPassword;
                // for example, "abc12" (5 characters) fails on length. Only the first field is
                // checked because the next step requires the second to equal it.
                if((evPwd1.text.toString().length < 6) || (evPwd1.text.toString().length > 16) || (!AppUtils.isValidPassword(evPwd1.text.toString()))){
                    ToastUtils.showToast(context,"请输入6-16位英文和数字的密码")
                    return
                }
                if(evPwd2.text.toString() != evPwd1.text.toString()){
                    ToastUtils.showToast(context,"两次密码输入不一致，请重新输入")
                    return
                }
                submitNewPassword()
            }
        })
    }

    // Sends the number, the code and both passwords, each password passed through CryptoUtil.md5
    // before it goes into the request.
    private fun submitNewPassword() {
        val params = HttpParams()
        params.put("mobile", evPhoneNumber.text.toString())
        params.put("identify", etCodeForget.text.toString())
        params.put("password", CryptoUtil.md5(evPwd1.text.toString()))
        params.put("confirmPwd", CryptoUtil.md5(evPwd2.text.toString()))
        OkGo.post<Void>(ApiUrls.resetPassword).params(params)
            .execute(object : JsonCallback<Void>(context, false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    // Only the exact "setting" extra logs out after a change; any other value just
                    // finishes. A caller passing neither "login" nor "setting" therefore gets the
                    // change-password layout but this closing path.
                    if (intent.getStringExtra("type")=="setting"){
                        ToastUtils.showToast(this@ForgetPwdActivity,"修改成功")
                        AppSession.logout(context)
                    }else{
                        finish()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer ticks against the destroyed activity's views.
        timer?.cancel()
    }
}
