/*
 * Closes the given tip dialog when its confirm button is tapped.
 */
package cn.lansabex.hyt_android.ui.me

import cn.lansabex.hyt_android.widget.TipDialog

class DialogSureListener(private val describeDialog: TipDialog) : TipDialog.TipClickListener {
    override fun onClick() {
        describeDialog.dismiss()
    }

}
