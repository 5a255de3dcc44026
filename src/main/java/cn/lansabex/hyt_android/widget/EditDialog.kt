/*
 * Bottom sheet that reuses one layout for three editing modes chosen by type: 1 shows the
 * call-button fields, 2 the input-box fields and 3 the submit-button section. onCreate sets the
 * title text and shows only the matching LinearLayout section, hiding the other two. The close
 * icon dismisses the dialog in every mode. In mode 1 the confirm icon checks that name and number
 * are both filled before passing them to EditSubmitCallback.onSubmit. show sizes the window to
 * full width and content height at the bottom and applies the bottom-sheet window animation.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.ToastUtils

/**
 * type picks the mode. Any value other than 1, 2 or 3 matches no branch, so the title and section
 * visibility stay as the layout defines them and only the close icon gets a listener.
 */
class EditDialog(context: Context, val type: Int, val callback: EditSubmitCallback) : Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    data class KeyValueAttr(val key: String, val value: String, val icon: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_edit)
        if (type == 1) {//按钮编辑
            findViewById<TextView>(R.id.centerTitleEdit).apply {
                text = "按钮编辑"
            }
            findViewById<LinearLayout>(R.id.llCallEdit).apply {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llInput).apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llSubmitEdit).apply {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivSureEdit).setOnClickListener{
                // TextUtils.isEmpty rejects only empty text, so a name made of spaces passes. Each
                // failed check shows a toast and returns from the listener without submitting.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.etCallName).text.toString())) {
                    ToastUtils.showToast(context, "请输入按钮名称")
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.etCallMobile).text.toString())) {
                    ToastUtils.showToast(context, "请输入手机/电话号码")
                    return@setOnClickListener
                }
                // Mode 1 fills only the first two parameters: checkType, inputName and submitTip
                // are empty strings and isMust is null. The dialog stays open after submitting.
                callback.onSubmit(
                    findViewById<EditText>(R.id.etCallName).text.toString(),
                    findViewById<EditText>(R.id.etCallMobile).text.toString(),
                    "","",null,""
                )
            }
        } else if (type == 2) {//编辑输入框
            findViewById<TextView>(R.id.centerTitleEdit).apply {
                text = "编辑输入框"
            }
            findViewById<LinearLayout>(R.id.llCallEdit).apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llInput).apply {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llSubmitEdit).apply {
                visibility = View.GONE
            }
            // Clicks on the check-type view are consumed and nothing happens.
            findViewById<TextView>(R.id.tvCheckType).setOnClickListener(NoOpClickListener)
            // Local to onCreate and captured by the listener below. It starts false and flips on
            // each tap, and the icon is swapped to the on or off image to match.
            var isMust = false
            findViewById<ImageView>(R.id.imgMust).setOnClickListener{
                isMust = !isMust
                if (isMust) {
                    findViewById<ImageView>(R.id.imgMust).setImageResource(R.mipmap.ic_bottom_switch_on)
                } else {
                    findViewById<ImageView>(R.id.imgMust).setImageResource(R.mipmap.ic_bottom_switch_off)
                }
            }
        } else if (type == 3) {//编辑按钮
            findViewById<TextView>(R.id.centerTitleEdit).apply {
                text = "编辑按钮"
            }
            findViewById<LinearLayout>(R.id.llCallEdit).apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llInput).apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llSubmitEdit).apply {
                visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(R.id.ivCloseEdit).setOnClickListener{
            this@EditDialog.dismiss()
        }
    }

    interface EditSubmitCallback {
        fun onSubmit(callName: String, callMobile: String,
                     checkType: String, inputName: String,
                     isMust: Boolean?, submitTip: String)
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
