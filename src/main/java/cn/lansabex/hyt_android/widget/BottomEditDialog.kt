/*
 * Shows a bottom-anchored edit dialog whose content depends on the mode given at construction.
 * onCreate shows one of three panels from dialog_bottom_edit, titles it and wires its controls. In
 * mode 1 the confirm icon checks two text fields and passes them to the EditSubmitListener, with
 * the other arguments blank or null. In the shown code no other mode calls the callback. show()
 * then stretches the window to full width, clears its background and pins it to the bottom.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.ToastUtils
import kotlinx.android.synthetic.main.dialog_bottom_edit.*

class BottomEditDialog : Dialog {

    // Values other than 1, 2 or 3 match no branch in onCreate, so the panels keep the visibility
    // set in the layout and only the close icon gets a listener.
    val mode:Int//1:作为按钮的编辑、2:作为输入框的编辑、3:作为提交按钮的编辑

    val callback: EditSubmitListener

    constructor(context: Context,type:Int,callback: EditSubmitListener) : super(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {
        mode = type
        this.callback = callback
    }

    data class KeyValueAttr(val key: String, val value: String, val icon: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Android requires window features to be requested before content is set, so this call
         * must stay ahead of setContentView.
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_edit)

        when(mode){
            1->{
                //按钮编辑
                findViewById<TextView>(R.id.centerTitleEdit).text = "按钮编辑"
                findViewById<LinearLayout>(R.id.llCallEdit).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llSubmitEdit).visibility = View.GONE
                // The name is checked first, so if both fields are empty only the name prompt
                // appears. A successful submit does not dismiss the dialog here.
                findViewById<ImageView>(R.id.ivSureEdit).setOnClickListener {
                    if (TextUtils.isEmpty(etCallName.text.toString())){
                        ToastUtils.showToast(context,"请输入按钮名称")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(etCallMobile.text.toString())){
                        ToastUtils.showToast(context,"请输入手机/电话号码")
                        return@setOnClickListener
                    }
                    // Only the first two arguments carry input. The check type, input name and tip
                    // are empty strings, and isMust is null.
                    callback.onSubmit(etCallName.text.toString(),etCallMobile.text.toString(),"","",null,"")
                }
            }

            2->{
                //编辑输入框
                findViewById<TextView>(R.id.centerTitleEdit).text = "编辑输入框"
                findViewById<LinearLayout>(R.id.llCallEdit).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llSubmitEdit).visibility = View.GONE


                // Taps on the check-type label are handled but change nothing.
                tvCheckType.setOnClickListener(NoOpClickListener)
                // The flag lives only in this lambda's closure and resets to false each time
                // onCreate runs. The first tap sets it to true and shows the switch-off image, and
                // the second tap shows the switch-on image.
                var imgMustClick = false
                imgMust.setOnClickListener {
                    imgMustClick = !imgMustClick
                    if (imgMustClick){
                        findViewById<ImageView>(R.id.imgMust).setImageResource(R.mipmap.ic_bottom_switch_off)
                    }else{
                        findViewById<ImageView>(R.id.imgMust).setImageResource(R.mipmap.ic_bottom_switch_on)
                    }
                }
            }
            3->{
                findViewById<TextView>(R.id.centerTitleEdit).text = "编辑按钮"
                findViewById<LinearLayout>(R.id.llCallEdit).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llSubmitEdit).visibility = View.VISIBLE
            }
        }

        /**
         * Close is wired in every mode.
         */
        findViewById<ImageView>(R.id.ivCloseEdit).setOnClickListener {
            dismiss()
        }

    }

    override fun show() {
        super.show()
        // These window settings run after super.show(), so they are applied again on every show
        // call.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
    }

    /**
     * 空点击事件
     */
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    interface EditSubmitListener{
        fun onSubmit(
            callName:String,
            callMobile:String,
            checkType:String,
            inputName:String,
            isMust:Boolean?,
            submitTip:String
        )
    }

}
