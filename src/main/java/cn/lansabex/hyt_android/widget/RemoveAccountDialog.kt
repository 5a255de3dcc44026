/*
 * Bottom confirmation dialog whose title and body text callers can replace. Confirm closes the
 * dialog and then calls RemoveAccountCallback.confirm, while cancel only closes it. show sizes the
 * window to full width and content height at the bottom.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import cn.lansabex.hyt_android.R

class RemoveAccountDialog(context: Context, val callback: RemoveAccountCallback) :
    Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    /**
     * Needs the content view set in onCreate, so call it after show. The title goes to textView2
     * and the content to textView3.
     */
    fun setTitleAndContent(title: String, content: String) {
        findViewById<TextView>(R.id.textView2).text = title
        findViewById<TextView>(R.id.textView3).text = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_remove_account)
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // cancel comes first, so the dialog is already closing before confirm() runs.
            this@RemoveAccountDialog.cancel()
            callback.confirm()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            this@RemoveAccountDialog.cancel()
        }
    }

    interface RemoveAccountCallback {
        fun confirm()
    }

    override fun show() {
        super.show()
        //获取Dialog的窗体
        window?.let {
            //设置Dialog的宽、高
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            //设置透明背景
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //设置dialog的位置
            it.setGravity(Gravity.BOTTOM)
        }
    }
}
