/*
 * Shows a consent dialog for the user agreement and privacy policy. Two tappable spans open the
 * matching web page, and two buttons dismiss the dialog and report the choice through
 * PolicyCallback. showPolicyDialog builds a new dialog on every call and keeps no state between
 * calls.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.ui.login.WebViewActivity
import cn.lansabex.hyt_android.util.ScreenUtils

/**
 * 用户协议、隐私政策弹窗。
 */
object PrivacyPolicyDialog {

    interface PolicyCallback {
        fun onConfirm()
        fun cancel()
    }

    fun showPolicyDialog(context: Context?, callBack: PolicyCallback) {
        // context must be non-null, or the !! throws before anything is shown.
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // only way out is one of the two buttons.
        val dialog = Dialog(context!!).apply { setCancelable(false) }
        val view = View.inflate(context, R.layout.pri_policy_dia_layout, null)
        view.findViewById<TextView>(R.id.tv_title_policy)
        dialog.setContentView(view)
        dialog.show()
        val layoutParams = dialog.window!!.attributes
        // Width is three quarters of the screen width, multiplied before the integer divide: a
        // 1080 px screen gives 810 px.
        layoutParams.width = ScreenUtils.getScreenWidth(context) * 3 / 4
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = layoutParams
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        val contentTextView = dialog.findViewById<TextView>(R.id.tv_policy_content)
        // The span offsets below are character positions in this exact string. If the text
        // changes, recompute them, or the color and click areas will land on the wrong words.
        val spannable = SpannableStringBuilder(
            "欢迎使用演示版！\n" +
                "为保护您的个人信息安全，我们依据最新法律要求，更新了隐私政策，" +
                "请仔细阅读《用户协议》和《隐私政策》了解：" +
                "我们将如何搜集、使用及存储个人信息。您点击“同意”即表示您已阅读并同意更新后的" +
                "《用户授权协议》和《隐私政策》。"
        )
        // 45..51 为第一处《用户协议》，52..58 为第一处《隐私政策》
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#3C88FF")), 45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#3C88FF")), 52, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView doesn't pass taps to a ClickableSpan, so the
        // PolicySpans would never fire.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()
        spannable.setSpan(PolicySpan(context, 0), 45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(PolicySpan(context, 1), 52, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentTextView.text = spannable
        dialog.findViewById<View>(R.id.confirm_policy).setOnClickListener(ConfirmClickListener(dialog, callBack))
        dialog.findViewById<View>(R.id.cancel_policy).setOnClickListener(CancelClickListener(dialog, callBack))
    }

    /**
     * Opens WebViewActivity with extra_url and extra_title chosen by type. 0 gives the user
     * agreement, and any other value gives the privacy policy.
     */
    private class PolicySpan(
        private val context: Context,
        private val type: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (type == 0) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("extra_url", ApiUrls.PROTOCOL_OWNER_URL)
                intent.putExtra("extra_title", "用户协议")
                context.startActivity(intent)
            } else {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("extra_url", ApiUrls.PRIVACY_POLICY_URL)
                intent.putExtra("extra_title", "隐私政策")
                context.startActivity(intent)
            }
        }

        /**
         * The empty override drops ClickableSpan's default link color and underline, so the
         * ForegroundColorSpan alone sets how the link looks.
         */
        override fun updateDrawState(ds: TextPaint) {}
    }

    private class ConfirmClickListener(
        private val dialog: Dialog,
        private val callback: PolicyCallback
    ) : View.OnClickListener {
        /**
         * The dialog is dismissed first, so it is already gone when onConfirm runs;
         * CancelClickListener uses the same order.
         */
        override fun onClick(v: View) {
            dialog.dismiss()
            callback.onConfirm()
        }
    }

    private class CancelClickListener(
        private val dialog: Dialog,
        private val callback: PolicyCallback
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            callback.cancel()
        }
    }
}
