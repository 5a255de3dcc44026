// Stand-in for the carrier's one-tap login service, which can't be had here. It answers as a phone whose SIM
// can't be checked (onFailure "SIM卡无法检测"), unless a test's own call sets the token with setTokenForTest.
package cn.lansabex.hyt_android.util

import android.content.Context

/**
 * One-tap login with the phone number the carrier vouches for. login() hands the carrier's token to
 * onTokenReceived, or fails and the caller shows its own login form. No login page of the helper's is ever shown.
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
        val answer = token
        if (answer == null) callback.onFailure("SIM卡无法检测") else callback.onTokenReceived(answer)
    }

    fun hideLoginPage() {
    }

    companion object {
        private val instance = OneKeyLoginHelper()
        private var token: String? = null

        @JvmStatic
        fun getInstance(): OneKeyLoginHelper {
            return instance
        }

        /** The token the next logins answer with; null (the start) answers as a phone whose SIM can't be checked. */
        @JvmStatic
        fun setTokenForTest(token: String?) {
            this.token = token
        }
    }
}
