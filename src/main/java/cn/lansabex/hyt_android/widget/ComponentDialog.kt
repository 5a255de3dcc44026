/*
 * Shows a bottom-anchored dialog offering five component choices. Each tap calls the matching
 * ComponentListener method and then dismisses the dialog. onCreate wires the taps, and show()
 * makes the window full width, transparent and bottom-aligned, with the bottom-sheet animation.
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
import kotlinx.android.synthetic.main.dialog_component.*

class ComponentDialog(context: Context, val callback: ComponentListener) : Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {


    interface ComponentListener {
        fun onCall()
        fun onInput()
        fun onSubmit()
        fun onQr()
        fun onSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be removed before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_component)
        tvComponentCall.setOnClickListener {
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            callback.onCall()
            dismiss()
        }
        tvComponentInput.setOnClickListener {
            callback.onInput()
            dismiss()
        }
        tvComponentSubmit.setOnClickListener {
            callback.onSubmit()
            dismiss()
        }
        tvComponentQr.setOnClickListener {
            callback.onQr()
            dismiss()
        }
        tvComponentSpinner.setOnClickListener {
            callback.onSpinner()
            dismiss()
        }

    }


    override fun show() {
        super.show()
        // The window spans the screen width and only wraps its content height. The transparent
        // background lets the layout's own shape show through at the bottom edge.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style. Animation_Design_BottomSheetDialog)
    }
}
