/*
 * Opens ImportContactByPhoneActivity with requestCodePhone and then closes the popup, so the
 * return of that screen triggers ContactActivity's refresh.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.view.View
import android.widget.PopupWindow

/**
 * "通过手机导入" 方式的点击事件
 *
 * @param window PopupMenu 的窗口
 * @param anchor 锚点
 */
internal class ImportByPhoneClickListener(private val window: PopupWindow, private val activity: ContactActivity, private val anchor: View?) : View.OnClickListener {
    override fun onClick(v: View?) {
        Intent(activity.context, ImportContactByPhoneActivity::class.java)
                .let {
                    activity.startActivityForResult(it, activity.requestCodePhone)
                }
        // Dismissed after the launch call so the menu is gone when the user comes back.
        window.dismiss()
    }

}
