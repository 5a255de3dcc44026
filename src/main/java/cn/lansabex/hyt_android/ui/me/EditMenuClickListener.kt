/*
 * Switches the contact-detail screen into edit mode: it enables both fields, shows Save, closes
 * the popup and opens the keyboard on the name field.
 */
package cn.lansabex.hyt_android.ui.me

import android.view.View
import android.widget.PopupWindow

import cn.lansabex.hyt_android.util.KeyboardHelper

import kotlinx.android.synthetic.main.activity_contact_details.*

/**
 * 联系人"编辑"的点击事件
 *
 * @param window PopupMenu 的窗口
 * @param anchor 锚点
 */
internal @Suppress("UNUSED_PARAMETER") class EditMenuClickListener(private val window: PopupWindow, private val activity: ContactDetailsActivity, private val anchor: View?) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.name_value.isEnabled = true
        activity.mobile_value.isEnabled = true
        activity.tvSave.visibility = View.VISIBLE
        window.dismiss()
        // 弹出键盘
        KeyboardHelper.showKeyboard(activity.context, activity.name_value)
        // Puts the cursor after the last character; for example, a 6-character name gets selection
        // 6.
        activity.name_value.setSelection(activity.name_value.length())
    }

}
