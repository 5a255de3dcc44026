/*
 * Bottom sheet for picking a date with MyDatePicker, limited to a range from a fixed earliest time
 * up to the current moment. onCreate inflates the layout, wires the cancel and confirm views, and
 * then sets the picker limits. Confirm passes the picker's currentDate string to
 * DateChooseCallback before dismissing. show sizes the window to full width and content height at
 * the bottom.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import cn.lansabex.hyt_android.R

class DateChooseDialog(context: Context, val callback: DateChooseCallback) :
    Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    private fun initDatePicker() {
        // 1900-01-01 00:00 (UTC+8)，单位为秒
        findViewById<MyDatePicker>(R.id.myPicker).setmMinDate(-2209017600L)
        // Both limits are in seconds, so the millisecond clock is divided by 1000. The upper limit
        // is fixed when onCreate runs, not on each show.
        findViewById<MyDatePicker>(R.id.myPicker).setmMaxDate(System.currentTimeMillis() / 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_choose_date)
        findViewById<TextView>(R.id.tvDateCancel).setOnClickListener {
            this@DateChooseDialog.dismiss()
        }
        findViewById<TextView>(R.id.tvDateConfirm).setOnClickListener {
            callback.onDateChosen(findViewById<MyDatePicker>(R.id.myPicker).currentDate)
            this@DateChooseDialog.dismiss()
        }
        initDatePicker()
    }

    interface DateChooseCallback {
        fun onDateChosen(dateStr: String)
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
