/*
 * Drives the app's sign-in screen, offering one-key carrier login, account and password login,
 * SMS-code login and WeChat login. On startup, initViews shows a privacy dialog on first run, then
 * initAppServices asks for storage permission. Once permission is granted, it reads the push
 * registration id and tries one-key login, falling back to the manual form in bgLogin. Every login
 * path posts to the server through OkGo, and handleLoginSuccess receives the resulting LoginModel.
 * It saves the session with Paper and opens MainActivity. The phoneLoginMode flag and the
 * registrationId field link the UI toggles to the request that gets built.
 */
package cn.lansabex.hyt_android.ui.login

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Process
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.annotation.RequiresApi

import com.apkfuns.logutils.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.model.LoginModel
import cn.lansabex.hyt_android.ui.MainActivity
import cn.lansabex.hyt_android.ui.me.BindingMobileActivity
import cn.lansabex.hyt_android.util.CryptoUtil
import cn.lansabex.hyt_android.util.OneKeyLoginHelper
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.PrivacyPolicyDialog
import cn.jpush.android.api.JPushInterface

import com.tbruyelle.rxpermissions.RxPermissions
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_login_by_phone_number.*

import kotlin.system.exitProcess

class LoginActivity : BaseActivity() {

    /**
     * Filled in by the WeChat onComplete callback just before loginWithWeChat reads it, so
     * loginWithWeChat must not run before onComplete has assigned it or the lateinit access
     * throws.
     */
    lateinit var params: HttpParams
    /**
     * Chooses between the code endpoint (mobile plus SMS code) and the password endpoint in both
     * tvLogin validation and submitLogin; tvCodeLogin sets it true and tvChangeTip resets it to
     * false.
     */
    private var phoneLoginMode = false
    private var passwordVisible = false
    /**
     * Starts empty and is sent as registration_id with every login request; it stays empty if the
     * permission is denied or JPush never returns an id.
     */
    var registrationId = ""

    companion object {
        /**
         * Lives in the companion, so it is shared across instances: initViews sets it true and
         * onDestroy sets it false, letting other code check whether a login screen is currently
         * alive.
         */
        private var loginVisible: Boolean = false
        var isLoginVisible: Boolean
            get() = loginVisible
            set(value) {
                loginVisible = value
            }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_by_phone_number
    }

    /**
     * setFocusable(int) exists only from API 26, which is why the annotation is there; the steps
     * make the code field focusable by touch, focus it, and force the soft keyboard to show.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun focusCodeInput() {
        findViewById<View>(R.id.etCode).setFocusable(View.FOCUSABLE)
        findViewById<View>(R.id.etCode).isFocusableInTouchMode = true
        findViewById<View>(R.id.etCode).requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Polls JPush without any delay, for at most six calls: index reaches 6 on the sixth pass, so
     * index > 5 breaks out even if the id is still empty; a null or empty result ends up as the
     * empty string.
     */
    private fun fetchRegistrationId() {
        var isEmpty = true
        var index = 0
        while (isEmpty) {
            ++index
            registrationId = JPushInterface.getRegistrationID(this)
            isEmpty = TextUtils.isEmpty(registrationId)
            if (index > 5) break
            LogUtils.e("registrationId" + registrationId)
        }
        if (TextUtils.isEmpty(registrationId)) registrationId = ""
    }

    /**
     * Everything after the permission grant depends on this callback, so the registration id is
     * read and one-key login starts only once storage access is allowed.
     */
    private fun requestPermissions() {
        RxPermissions.getInstance(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        fetchRegistrationId()
                        // One-key login runs only on Lollipop and later; older devices skip
                        // straight to the manual form with the back arrow hidden.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The listener lets the one-key page hand control back:
                            // onShowLoginForm reveals the manual form, and the back arrow re-runs
                            // initAppServices, which requests permission again and restarts the
                            // one-key flow.
                            OneKeyLoginHelper.getInstance().init(context, object : OneKeyLoginHelper.AuthActionListener {
                                override fun onShowLoginForm() {
                                    bgLogin.visibility = View.VISIBLE
                                }

                                override fun onShowBackButton() {
                                    title_layout_iv_back.visibility = View.VISIBLE
                                    title_layout_iv_back.setOnClickListener { view ->
                                        if (ThrottleGuard.isThrottled(view)) return@setOnClickListener
                                        initAppServices()
                                    }
                                }
                            })
                            // A token is exchanged with the server by loginWithAccessToken; on any
                            // failure the one-key page is closed and the manual form in bgLogin
                            // becomes the fallback.
                            OneKeyLoginHelper.getInstance().login(object : OneKeyLoginHelper.LoginCallback {
                                override fun onTokenReceived(token: String?) {
                                    LogUtils.e("PhoneNumberAuthUtil token received: " + (token != null))
                                    // The page is hidden even when token is null, but a null token
                                    // sends no request, leaving the screen to whatever the helper
                                    // shows next.
                                    OneKeyLoginHelper.getInstance().hideLoginPage()

                                    if (token != null) {
                                        loginWithAccessToken(token)
                                    }
                                }

                                override fun onFailure(reason: String?) {
                                    OneKeyLoginHelper.getInstance().hideLoginPage()
                                    bgLogin.visibility = View.VISIBLE
                                    when (reason) {
                                        "用户取消登录" -> {
                                        }
                                        "用户切换其他登录方式" -> {
                                        }
                                        "SIM卡无法检测" -> {
                                        }
                                    }
                                }
                            })
                        } else {
                            title_layout_iv_back.visibility = View.GONE
                            bgLogin.visibility = View.VISIBLE
                        }
                    } else {
                        // On denial, the positive button takes the user to the app's system
                        // settings; nothing retries automatically when they come back.
                        val dialog = AlertDialog.Builder(this).create()
                        dialog.setMessage("获取读写存储权限")

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认") { di: DialogInterface, _: Int ->
                            MyApplication.openAppSettings(context!!)
                        }
                        dialog.setTitle("请赋予运通通权限")
                        dialog.show()
                    }
                }
    }


    /**
     * Called from initViews and again each time tvChangeTip is tapped, so it registers its
     * listeners again on every call and resets the password field to masked.
     */
    private fun showAccountLogin() {
        tvLoginMethodName.text = "账号登录"
        tvForgetPwd.visibility = View.VISIBLE
        tvCodeLogin.visibility = View.INVISIBLE
        llLoginByAccount.visibility = View.VISIBLE
        llLoginByPhoneNumber.visibility = View.GONE
        findViewById<EditText>(R.id.evLoginPwd).typeface = Typeface.SANS_SERIF
        findViewById<EditText>(R.id.evLoginPwd).transformationMethod = PasswordTransformationMethod.getInstance()
        // Toggles between masked and plain text; the cursor is moved to the end because swapping
        // the transformation method puts it back at the start.
        ivLoginEye.setOnClickListener {
            if (passwordVisible) {
                passwordVisible = false
                ivLoginEye.setImageResource(R.mipmap.ic_login_close_eye)
                evLoginPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                passwordVisible = true
                ivLoginEye.setImageResource(R.mipmap.ic_login_open_eye)
                evLoginPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            evLoginPwd.setSelection(evLoginPwd.text.length)
            // The typeface is set again after each swap so the field keeps the same font whether
            // masked or not.
            evLoginPwd.typeface = Typeface.SANS_SERIF
        }
        etAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the clear button only while the account field has text; the button empties
                // the field, and this watcher then hides the button again.
                ivLoginClear.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        ivLoginClear.setOnClickListener {
            etAccount.setText("")
        }
        tvCodeLogin.setOnClickListener {
            phoneLoginMode = true
            showPhoneLogin()
        }
    }


    /**
     * Swaps the two input groups and hides the forgot-password and code-login links; tvChangeTip
     * is the way back to account mode.
     */
    private fun showPhoneLogin() {
        llLoginByAccount.visibility = View.GONE
        llLoginByPhoneNumber.visibility = View.VISIBLE
        tvLoginMethodName.text = "验证码登录"
        tvForgetPwd.visibility = View.GONE
        tvCodeLogin.visibility = View.GONE
    }


    /**
     * Runs after the privacy policy is accepted, either on first run or on later starts; it is
     * also reused by the one-key back arrow.
     */
    private fun initAppServices() {
        requestPermissions()
        (application as MyApplication).initSdksIfGuideShown()
    }

    /**
     * Builds a fresh local HttpParams and leaves the params field untouched; code mode sends the
     * SMS code in plain text, while account mode sends an MD5 of the password to loginUrl.
     */
    private fun submitLogin() {
        val params = HttpParams()
        val path: String
        if (phoneLoginMode) {
            params.put("mobile", tvPhoneNumber.text.toString())
            params.put("code", etCode.text.toString())
            params.put("registration_id", registrationId)
            path = ApiUrls.codeLogin
        } else {
            path = ApiUrls.loginUrl
            params.put("mobile", etAccount.text.toString())
            params.put("password", CryptoUtil.md5(evLoginPwd.text.toString()))
            params.put("registration_id", registrationId)
        }
        OkGo.post<LoginModel>(path).params(params)
                .execute(object : JsonCallback<LoginModel>(context, false) {
                    override fun onSuccess(response: Response<LoginModel>?) {
                        super.onSuccess(response)

                        val body = response?.body()
                        handleLoginSuccess(body)
                    }

                    // The loading indicator is tied to the request's lifetime: it is shown in
                    // onStart and hidden in onFinish, which runs after both success and error.
                    override fun onStart(request: Request<LoginModel, out Request<Any, Request<*, *>>>?) {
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
     * Accepts a response only when mobile has exactly 11 characters; otherwise it does nothing, so
     * a body without a mobile leaves the user on this screen with no message.
     */
    private fun handleLoginSuccess(body: LoginModel?) {
        if (body != null && body.mobile != null && body.mobile!!.length == 11) {
            ToastUtils.showToast(this, "登录成功")
            // The session fields are written before MainActivity starts, so the next screen can
            // read the token and profile from Paper.
            Paper.book().write("token", body.token)
            Paper.book().write("id", body.id)
            Paper.book().write("name", body.name)
            Paper.book().write("avatar", body.avatar)
            Paper.book().write("mobile", body.mobile)
            // finish() removes the login screen from the back stack, and onDestroy then clears
            // isLoginVisible.
            startActivity(Intent(context, MainActivity::class.java))
            finish()
        }
    }

    private fun loginWithAccessToken(accessToken: String) {
        val params = HttpParams()
        params.put("accessToken", accessToken)
        params.put("registration_id", registrationId)
        // Unlike submitLogin, this request shows no loading indicator; a server error brings back
        // the manual form so the user can still sign in.
        OkGo.post<LoginModel>(ApiUrls.oneLogin).params(params)
                .execute(object : JsonCallback<LoginModel>(context, false) {
                    override fun onSuccess(response: Response<LoginModel>?) {
                        super.onSuccess(response)
                        handleLoginSuccess(response?.body())
                    }

                    override fun onError(response: Response<LoginModel>?) {
                        super.onError(response)
                        bgLogin.visibility = View.VISIBLE

                    }

                    override fun onStart(request: Request<LoginModel, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }
                })
    }

    /**
     * Sends the params built by the WeChat onComplete callback; a response carrying wxUser means
     * the WeChat account is not yet linked to a phone.
     */
    private fun loginWithWeChat() {
        OkGo.post<LoginModel>(ApiUrls.wxAppLogin).params(params)
                .execute(object : JsonCallback<LoginModel>(context, false) {
                    override fun onSuccess(response: Response<LoginModel>?) {
                        super.onSuccess(response)
                        val body = response?.body()
                        val wxUser = body?.wxUser
                        // For an unlinked account, the WeChat user and registration id go to
                        // BindingMobileActivity, and this screen stays open underneath.
                        if (!TextUtils.isEmpty(wxUser)) {
                            val intent = Intent(context, BindingMobileActivity::class.java)
                            intent.putExtra("extra_wx_user", wxUser)
                            intent.putExtra("extra_jpush_id", registrationId)
                            startActivity(intent)
                        } else {
                            handleLoginSuccess(response?.body())
                        }
                    }

                    override fun onError(response: Response<LoginModel>?) {
                        super.onError(response)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any one-key page left open, so it does not outlive this activity.
        OneKeyLoginHelper.getInstance().hideLoginPage()
        isLoginVisible = false
    }

    override fun initViews() {
        isLoginVisible = true
        setTitleText("")
        title_layout_iv_back.visibility = View.GONE
        title_divider.visibility = View.GONE
        tvChangeTip.setOnClickListener {
            phoneLoginMode = false
            currentFocus?.clearFocus()
            showAccountLogin()
        }
        showAccountLogin()

        // guide_show defaults to false, so the policy dialog appears until it is accepted once;
        // declining ends the whole process instead of just closing the screen.
        if (!Paper.book().read("guide_show", false)!!) {
            PrivacyPolicyDialog.showPolicyDialog(context, object : PrivacyPolicyDialog.PolicyCallback {
                override fun onConfirm() {

                    Paper.book().write("guide_show", true)
                    initAppServices()
                }

                override fun cancel() {
                    Process.killProcess(Process.myPid())
                    exitProcess(0)
                    finish()
                }
            })
        } else {
            // On later starts the form is made invisible while the one-key flow runs, and it is
            // only shown again by the fallback callbacks or when permission is missing on old
            // devices.
            bgLogin.visibility = View.INVISIBLE
            initAppServices()
        }


        tvLogin.setOnClickListener {
            // A 1000 ms throttle stops a double tap from sending two login requests.
            if (ThrottleGuard.isThrottledFor(it, 1000L)) {
                return@setOnClickListener
            }
            if (phoneLoginMode) {
                // Each empty field stops the submit and shows that field's hint text as the toast,
                // so the hint doubles as the error message.
                if (tvPhoneNumber.text.isEmpty()) {
                    ToastUtils.showToast(context, tvPhoneNumber.hint.toString())
                    return@setOnClickListener
                }
                if (etCode.text.isEmpty()) {
                    ToastUtils.showToast(context, etCode.hint.toString())
                    return@setOnClickListener
                }
            } else {
                if (etAccount.text.isEmpty()) {
                    ToastUtils.showToast(context, etAccount.hint.toString())
                    return@setOnClickListener
                }
                if (evLoginPwd.text.isEmpty()) {
                    ToastUtils.showToast(context, evLoginPwd.hint.toString())
                    return@setOnClickListener
                }
            }
            submitLogin()
        }

        // The type extra tells ForgetPwdActivity it was opened from the login screen.
        tvForgetPwd.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) {
                return@setOnClickListener
            }
            startActivity(Intent(context, ForgetPwdActivity::class.java).putExtra("type", "login"))
        }
        tvLoginAgreementTips2.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) {
                return@setOnClickListener
            }
            val intent = Intent(context, WebViewActivity::class.java)
                    .putExtra("extra_url", ApiUrls.PROTOCOL_OWNER_URL)
                    .putExtra("extra_title", "用户协议")
            startActivity(intent)
        }

        ivLoginByWeChat.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) {
                return@setOnClickListener
            }
            val config = UMShareConfig()
            // Authorization is forced on each user info fetch, so the user goes through WeChat
            // authorization again every time.
            config.isNeedAuthOnGetUserInfo(true)
            UMShareAPI.get(this@LoginActivity).setShareConfig(config)
            UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA) {
                }

                override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                    val uid = data["uid"]
                    LogUtils.e("uid" + uid)
                    val name = data["name"]
                    val gender = data["gender"]
                    val iconurl = data["iconurl"]
                    LogUtils.i("iconUrl" + iconurl)
                    // Gender is mapped to a code that defaults to "0": an empty string or any
                    // unmatched value, including null, stays "0", "男" becomes "1" and "女" becomes
                    // "2"; for example, gender == "女" sends wxSex=2.
                    var sex = "0"
                    if (gender == "") {
                        sex = "0"
                    } else if (gender == "男") {
                        sex = "1"
                    } else if (gender == "女") {
                        sex = "2"
                    }
                    // The params field is replaced here, before loginWithWeChat reads it, which is
                    // why that method takes no arguments.
                    params = HttpParams()
                    params.put("wxId", uid)
                    params.put("wxUrl", iconurl)
                    params.put("wxName", name)
                    params.put("wxSex", sex)
                    params.put("registration_id", registrationId)

                    loginWithWeChat()
                    return
                }

                // Authorization errors are ignored without any message, while a cancellation shows
                // a toast.
                override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {}

                override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                    ToastUtils.showToast(this@LoginActivity, "授权已取消")
                }
            })
        }

        ToastUtils.setStatusBarTextWhite(this, false)
    }
}
