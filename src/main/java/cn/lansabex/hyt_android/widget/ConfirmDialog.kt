/*
 * Bottom-anchored confirmation dialog. Its confirm view closes the dialog and then calls
 * ConfirmCallback.confirm, while its cancel view only closes it. The Dialog runs onCreate on first
 * show, and onCreate inflates the layout there. show then stretches the window to full width,
 * wraps its height and pins it to the bottom.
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

class ConfirmDialog(context: Context, val callback: ConfirmCallback) :
    Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    /**
     * Needs the content view that onCreate sets, so call it only after the dialog has been shown.
     */
    fun clearConfirmText() {
        val confirm = findViewById<TextView>(R.id.tv_dialog_confirm)
        confirm.text = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_confirm)
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // cancel runs before the callback, so the dialog is already closing when confirm()
            // starts.
            this@ConfirmDialog.cancel()
            callback.confirm()
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            this@ConfirmDialog.cancel()
        }
    }

    interface ConfirmCallback {
        fun confirm()
    }

    override fun show() {
        // The window changes come after super.show(), by which time onCreate has attached the
        // content view, so they replace the theme's window sizing.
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
