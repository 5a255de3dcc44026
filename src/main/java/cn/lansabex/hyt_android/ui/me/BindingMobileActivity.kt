/*
 * Lets the user bind a mobile number to a WeChat login or change the account's number, and picks
 * the mode from whether EXTRA_USERNAME is present. A 60-second SmsCountDownTimer starts only after
 * the code request succeeds and is cancelled in onDestroy. The bind button checks both fields,
 * then bindMobile posts the number, code, WeChat user and push id. On success it stores the
 * returned login data in Paper, opens MainActivity and finishes this screen and the one beneath
 * it.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.text.TextUtils
import android.view.View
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
import cn.lansabex.hyt_android.model.LoginModel
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.widget.SmsCountDownTimer
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_binding_mobile.*

class BindingMobileActivity : BaseActivity() {

    // Created in initViews before any click can start it; onDestroy cancels it, so initViews must
    // have run.
    private lateinit var time: SmsCountDownTimer

    // Set only in bind mode. In change mode both stay empty strings and bindMobile still sends
    // them.
    var wxUser = ""
    var jpushId = ""

    override fun getLayoutId(): Int = R.layout.activity_binding_mobile

    override fun initViews() {
        // An empty or missing username extra selects bind mode. The string template turns a
        // missing WeChat or push extra into the text "null", not an empty string.
        if(TextUtils.isEmpty(intent.getStringExtra(EXTRA_USERNAME))){
            wxUser = "${intent.getStringExtra(EXTRA_WX_USER)}"
            jpushId = "${intent.getStringExtra(EXTRA_JPUSH_ID)}"
            setTitleText("绑定手机号")
            tvBind.text = "确认绑定"

            changeTips.visibility = View.GONE
        }else{
            setTitleText("更换手机号")
        }

        // A 60000 ms run with 1000 ms intervals gives up to 60 ticks on tvGetCodeBind.
        time = SmsCountDownTimer(context, tvGetCodeBind, false, 60000, 1000)
        tvGetCodeBind.setOnClickListener(View.OnClickListener {
            // An empty number shows the field's hint as the toast message.
            if (etEditMobile.text.toString().isEmpty()){
                ToastUtils.showToast(context, etEditMobile.hint.toString())
                return@OnClickListener
            }
            val params = HttpParams()
            params.put("mobile",etEditMobile.text.toString())
            // The code request uses type "wxBindMobile" in both modes.
            params.put("type","wxBindMobile")
            OkGo.post<Void>(ApiUrls.identify)
                .params(params)
                .execute(object : JsonCallback<Void>(context,false) {
                    override fun onSuccess(response: Response<Void>?) {
                        super.onSuccess(response)
                        ToastUtils.showToast(this@BindingMobileActivity, "发送成功")
                        // The countdown starts only after the server accepts the send request.
                        time.start()
                    }
                })
        })

        tvBind.setOnClickListener(View.OnClickListener {
            if (etEditMobile.text.toString().isEmpty()){
                ToastUtils.showToast(context, etEditMobile.hint.toString())
                return@OnClickListener
            }
            if (etEditCode.text.toString().isEmpty()){
                ToastUtils.showToast(context, etEditCode.hint.toString())
                return@OnClickListener
            }
            bindMobile()
        })
    }

    // Posts mobile, code, wxUser and registration_id and expects a LoginModel body.
    private fun bindMobile() {
        val params = HttpParams()
        params.put("mobile",etEditMobile.text.toString())
        params.put("identify",etEditCode.text.toString())
        params.put("wxUser",wxUser)
        params.put("registration_id", jpushId)
        OkGo.post<LoginModel>(ApiUrls.wxBindMobile)
            .params(params)
            .execute(object : JsonCallback<LoginModel>(context,false) {
                override fun onSuccess(response: Response<LoginModel>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(context, "绑定成功")
                    // Each field is force-unwrapped, so a missing body or a null field throws at
                    // that write. For example, a null avatar throws after token, id and name are
                    // already stored.
                    Paper.book().write("token", response?.body()?.token!!)
                    Paper.book().write("id", response?.body()?.id!!)
                    Paper.book().write("name", response?.body()?.name!!)
                    Paper.book().write("avatar", response?.body()?.avatar!!)
                    Paper.book().write("mobile", response?.body()?.mobile!!)
                    // After MainActivity starts, the activity second from the top of
                    // MyApplication.activities is finished along with this one. That stack must
                    // hold at least two entries, or the index is -1 and the call throws.
                    val intent = Intent(context, MainActivity::class.java)
                    startActivity(intent)
                    (MyApplication.activities[MyApplication.activities.size - 2] as BaseActivity).finish()
                    finish()
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                override fun onStart(request: Request<LoginModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks do not keep updating the view after the screen is
        // destroyed.
        time.cancel()
    }

    companion object {
        /**
         * Intent extra keys read in initViews; a non-empty username selects change mode.
         */
        const val EXTRA_USERNAME = "extra_username"
        const val EXTRA_WX_USER = "extra_wx_user"
        const val EXTRA_JPUSH_ID = "extra_jpush_id"
    }
}
