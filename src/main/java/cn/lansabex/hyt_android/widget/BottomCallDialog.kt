/*
 * Shows a bottom-anchored dialog with three options and forwards each tap to the
 * BottomCallListener given to the constructor. onCreate builds the content and wires the taps, and
 * show() then shapes the window. A tap does not dismiss the dialog.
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
import cn.lansabex.hyt_android.R
import kotlinx.android.synthetic.main.dialog_bottom_call.*

class BottomCallDialog (context: Context, val callback: BottomCallListener):Dialog(context,R.style.Theme_MaterialComponents_Light_BottomSheetDialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_call)
        tvComponentEdit.setOnClickListener {
            callback.onEdit()
        }

        tvComponentColor.setOnClickListener {
            callback.onColor()
        }
        tvComponentAnim.setOnClickListener {
            callback.onAnim()
        }

    }

    override fun show() {
        super.show()
        // The window is made full width and only as tall as its content, pinned to the bottom edge
        // over a transparent background, with the bottom-sheet animation.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style. Animation_Design_BottomSheetDialog)
    }
    interface BottomCallListener{
        fun onEdit()
        fun onAnim()
        fun onColor()
    }
}
