/*
 * Bottom sheet of page-management actions. The delete, add and range views each call the matching
 * ManageCallback method and then dismiss, while the back icon only dismisses. onCreate inflates
 * the layout and wires these listeners. show makes the window full width, content height and
 * bottom-aligned, with the bottom-sheet window animation.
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
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.R

class ManageDialog(context: Context, val callback: ManageCallback) : Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_manage)
        findViewById<TextView>(R.id.llDelPage).setOnClickListener {
            // Unlike ConfirmDialog, the callback runs before dismiss here, so the dialog is still
            // showing while onDeletePage executes.
            callback.onDeletePage()
            this@ManageDialog.dismiss()
        }
        findViewById<TextView>(R.id.llAddPage).setOnClickListener {
            callback.onAddPage()
            this@ManageDialog.dismiss()
        }
        findViewById<TextView>(R.id.llRangePage).setOnClickListener {
            callback.onRangePage()
            this@ManageDialog.dismiss()
        }
        // tvBackPageSetting is looked up as an ImageView, and findViewById casts to that type, so
        // the layout view must be an ImageView or a subclass of it.
        findViewById<ImageView>(R.id.tvBackPageSetting).setOnClickListener {
            this@ManageDialog.dismiss()
        }
    }

    interface ManageCallback {
        fun onAddPage()
        fun onRangePage()
        fun onDeletePage()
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
            it.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
        }
    }
}
