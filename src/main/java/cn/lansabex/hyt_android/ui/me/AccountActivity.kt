/*
 * Shows the account and security screen and handles password change, account removal and WeChat
 * bind and unbind. initViews reads the cached MeModel stored under "meData" to fill the mobile and
 * bind labels, then wires the click handlers. A WeChat click branches on the separate "wxId" key.
 * When it is empty, Umeng authorization runs and its onComplete fills the shared params field and
 * calls bindWechat; otherwise a confirm dialog leads to unbindWechat. Each network call shows the
 * loading view in onStart and hides it in onFinish, and the success handlers update the stored
 * wxId and the label.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.view.View
import com.apkfuns.logutils.LogUtils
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
import cn.lansabex.hyt_android.ui.login.ForgetPwdActivity
import cn.lansabex.hyt_android.widget.TipDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {
    // Filled in the authorization onComplete callback just before bindWechat reads it; reading it
    // before any authorization completes throws UninitializedPropertyAccessException.
    lateinit var params: HttpParams

    override fun getLayoutId(): Int = R.layout.activity_account
    // Cached profile read in initViews. It is null when nothing is stored under "meData"; the
    // mobile label is then set to null and the bind label keeps its layout text.
    var meModel: MeModel? = null
    override fun initViews() {
        setTitleText("账号与安全")
        this.meModel = Paper.book().read("meData")
        tvAccount.text = meModel?.mobile
        this.meModel?.let {
            // The initial bind label comes from wx_id in the cached profile, and an empty id
            // counts as not bound.
            if(it.wx_id.isEmpty()){
                tvWxBind.text = "未绑定"
            }else{
                tvWxBind.text = "已绑定"
            }
        }
        tvLoginPwdSet.text = "修改"

        this.llSetPwd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val i = Intent(context, ForgetPwdActivity::class.java).putExtra("type", "setting")
                // Opens the password screen in its "setting" mode, and request code 1 tags its
                // result.
                startActivityForResult(i,1)
            }
        })
        this.llRemoveAccount.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val logoutTip = TipDialog(context, "温馨提示", "账号一旦注销，将无法登录，所有信息也将被清空且无法找回    确定注销此账号吗？")
                logoutTip.show()
                // The listener is attached after show(), and removal runs only when the user
                // confirms.
                logoutTip.setOnSureClickListener(object : TipDialog.TipClickListener{
                    override fun onClick() {
                        logoutAccount()
                    }
                })
            }
        })
        llWx.setOnClickListener{
            // The click decides from the "wxId" key (default empty), not from meModel. An empty
            // value starts binding; any other value offers to unbind.
            val wxId= Paper.book().read("wxId","") as String
            if( wxId.isEmpty()){
                val config = UMShareConfig()
                // Tells the Umeng SDK to authorize before fetching user info, so the profile is
                // obtained through a fresh WeChat authorization.
                config.isNeedAuthOnGetUserInfo(true)
                UMShareAPI.get(this).setShareConfig(config)
                UMShareAPI.get(this).getPlatformInfo(this@AccountActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                    override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                        // Only the SDK's app-not-installed error, matched by its exact message
                        // text, produces a toast; other errors pass silently.
                        if (platform == SHARE_MEDIA.WEIXIN && t.message == "错误码：2008 错误信息：没有安装应用") {
                            ToastUtils.showToast(this@AccountActivity, "请安装微信应用")
                        }
                    }

                    override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                        ToastUtils.showToast(this@AccountActivity, "授权已取消")
                    }

                    override fun onStart(platform: SHARE_MEDIA) {
                    }

                    override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                        val uid = data["uid"]
                        LogUtils.e("uid-----$uid")
                        val userName = data["name"]
                        val gender = data["gender"]
                        // Unknown or empty gender is sent as "0"
                        var sex = "0"
                        // Maps the platform's male and female labels to "1" and "2"; any other
                        // value keeps the default.
                        when (gender) {
                            "男" -> sex = "1"
                            "女" -> sex = "2"
                        }
                        val iconUrl = data["iconurl"]
                        LogUtils.i("iconUrl-----$iconUrl")
                        // A new HttpParams is built for each authorization, so a bind never
                        // carries fields from an earlier attempt.
                        params = HttpParams()
                        params.put("wxId", uid)
                        params.put("wxUrl", iconUrl)
                        params.put("wxName", userName)
                        params.put("wxSex", sex)
                        // uid is also passed on its own so the success handler can store it
                        // locally.
                        bindWechat(uid)
                    }

                })
            }else{
                val unbindTip = TipDialog(context,"温馨提示","确定要解除账号与微信的关联吗？")
                unbindTip.show()
                unbindTip.setOnSureClickListener(object : TipDialog.TipClickListener{
                    override fun onClick() {
                        unbindTip.dismiss()
                        unbindWechat()
                    }
                })
            }
        }

        registerActions(arrayOf("cn.lansabex.hyt_android.binding.mobile"))
     }

    // Posts a removal request with no params. On success it shows a toast and hands the context to
    // AppSession.logout.
    private fun logoutAccount() {
        OkGo.post<Void>(ApiUrls.removeUser)
            .execute(object : JsonCallback<Void>(context,false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@AccountActivity, "注销成功")
                    AppSession.logout(context)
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

    // Sends the params prepared in onComplete. On success it stores uid under "wxId" so the next
    // click offers unbinding, sets wx_id on the cached profile and shows the bound label.
    private fun bindWechat(uid: String?) {
        OkGo.post<Void>(ApiUrls.appBindWx)
            .params(params)
            .execute(object : JsonCallback<Void>(context,false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@AccountActivity, "绑定成功")
                    Paper.book().write("wxId",uid!!)
                    // Only the in-memory meModel changes here; the "meData" entry is not
                    // rewritten.
                    this@AccountActivity.meModel?.let { it.wx_id = uid.toString() }
                    tvWxBind.text = "已绑定"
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
    // Posts without params. On success it writes an empty "wxId" so the next click starts binding
    // again, and resets the label to unbound.
    private fun unbindWechat() {
        OkGo.post<Void>(ApiUrls.unbindWx)
            .execute(object : JsonCallback<Void>(context,false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@AccountActivity, "解绑成功")
                    Paper.book().write("wxId","")
                    tvWxBind.text = "未绑定"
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
}
