package cn.lansabex.hyt_android.util

import android.content.Context

/**
 * One-tap login with the phone number the carrier vouches for. The carrier's service can't be had
 * here, so the helper answers as a phone whose SIM can't be checked: login() fails with "SIM卡无法检测"
 * and the caller shows its own login form. No login page of the helper's is ever shown.
 */
class OneKeyLoginHelper private constructor() {

    interface AuthActionListener {
        fun onShowLoginForm()
        fun onShowBackButton()
    }

    interface LoginCallback {
        fun onTokenReceived(token: String?)
        fun onFailure(reason: String?)
    }

    fun init(context: Context, listener: AuthActionListener) {
    }

    fun login(callback: LoginCallback) {
        callback.onFailure("SIM卡无法检测")
    }

    fun hideLoginPage() {
    }

    companion object {
        private val instance = OneKeyLoginHelper()

        @JvmStatic
        fun getInstance(): OneKeyLoginHelper {
            return instance
        }
    }
}
