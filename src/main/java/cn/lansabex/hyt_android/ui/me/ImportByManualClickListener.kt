/*
 * Opens ImportContactByManualActivity with requestCodeManual and then closes the popup. When that
 * screen returns, ContactActivity.onActivityResult asks its fragment to reset and refresh.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.view.View
import android.widget.PopupWindow

/**
 * "手动输入" 方式的点击事件
 *
 * @param window PopupMenu 的窗口
 * @param anchor 锚点
 */
@Suppress("UNUSED_PARAMETER")
internal class ImportByManualClickListener(private val window: PopupWindow, private val activity: ContactActivity, private val anchor: View?) : View.OnClickListener {
    override fun onClick(v: View?) {
        Intent(activity.context, ImportContactByManualActivity::class.java)
                .let {
                    // Starting the screen for a result, rather than with a plain startActivity, is
                    // what routes its return through ContactActivity.onActivityResult.
                    activity.startActivityForResult(it, activity.requestCodeManual)
                }
        window.dismiss()
    }

}
