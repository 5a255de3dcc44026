/*
 * Bottom-sheet menu for one work item (a ContentBean) with settings, visit data, copy, delete and
 * two close controls. Settings and visit data start activities: settings receives the whole item,
 * and visit data receives only its id. Copy and delete are not handled here; they call the
 * caller's WorkSettingCallback. Each of these four actions first checks ThrottleGuard for the
 * clicked view, ignores the click if it is throttled, and dismisses the dialog after acting.
 * show() must call super.show() before sizing the window, because the window is set up by then.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.ui.work.PvDataActivity
import cn.lansabex.hyt_android.ui.work.WorkSettingActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard

class WorkSettingDialog(context:Context,
                        val item:ContentBean,
                        val callback: WorkSettingCallback
)      : Dialog(context,R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_work_settting)

        findViewById<TextView>(R.id.tvTitleSetting).text = item.title
        findViewById<TextView>(R.id.tvSetting).setOnClickListener{
            // ThrottleGuard is keyed on the clicked view, so a repeated tap that it reports as
            // throttled starts nothing and leaves the dialog open.
            if (ThrottleGuard.isThrottled(it)){
                return@setOnClickListener
            }
            context.startActivity(Intent(context,WorkSettingActivity::class.java).putExtra("extra_data", item))
            dismiss()
        }
        findViewById<TextView>(R.id.tvVisitingData).setOnClickListener{
            if (ThrottleGuard.isThrottled(it)){
                return@setOnClickListener
            }
            val intent = Intent(context, PvDataActivity::class.java)
            intent.putExtra("extra_id", item.id)
            context.startActivity(intent)
            dismiss()
        }
        findViewById<TextView>(R.id.tvCopySetting).setOnClickListener{
            if (ThrottleGuard.isThrottled(it)){
                return@setOnClickListener
            }
            // The callback runs before dismiss, so the caller acts while the dialog is still
            // showing.
            callback.onCopy()
            dismiss()
        }
        findViewById<TextView>(R.id.tvDeleteSetting).setOnClickListener{
            if (ThrottleGuard.isThrottled(it)){
                return@setOnClickListener
            }
            callback.onDelete()
            dismiss()
        }
        // The cancel text and the close icon only dismiss, with no throttle check, because a
        // repeated dismiss has nothing to start twice.
        findViewById<TextView>(R.id.tvCancelSetting).setOnClickListener{
            dismiss()
        }
        findViewById<ImageView>(R.id.imgDissSetting).setOnClickListener{
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Full width, with height wrapping the menu, anchored to the bottom with a transparent
        // window background.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
    }

    /**
     * Implemented by the code that opens the dialog; the dialog calls onCopy or onDelete and never
     * acts on the item itself.
     */
    interface WorkSettingCallback{
        /**
         * 删除
         */
        fun onDelete()

        /**
         * 复制
         */
        fun onCopy()
    }

}
