/*
 * Renders the given list as tappable rows and writes the choice back into those same DialogModel
 * objects. After a tap, the caller's list therefore already shows the new selection. Rows are
 * built once, in onCreate. The listener hears only about row taps; cancel simply dismisses.
 */
package cn.lansabex.hyt_android.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.DialogModel

/**
 * Bottom sheet with a title and one row per item; the item whose isCheck is set is marked. A tap on
 * a row marks it, reports it with its position and closes the sheet.
 */
class BottomListDialog(
    context: Context,
    val list: MutableList<DialogModel>,
    val title: String,
    val listener: ItemSelectListener
) : Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_list)
        findViewById<TextView>(R.id.tvListTitle).text = title
        val items = findViewById<LinearLayout>(R.id.llListItems)
        for ((position, item) in list.withIndex()) {
            val row = LayoutInflater.from(context).inflate(R.layout.item_bottom_list, items, false) as TextView
            // The tick and the blue colour come from isCheck when the rows are built. A tap does
            // not redraw them, because the sheet closes at once.
            row.text = if (item.isCheck) item.value + "  ✓" else item.value
            row.setTextColor(Color.parseColor(if (item.isCheck) "#1E88E5" else "#333333"))
            row.setOnClickListener {
                for (model in list) {
                    // The comparison is by identity, so only the tapped object is checked even if
                    // another item has equal fields. All others are cleared, leaving exactly one
                    // checked.
                    model.isCheck = model === item
                }
                this@BottomListDialog.dismiss()
                // position is the item's index in list. It is reported after the dismiss.
                listener.onItemSelected(item, position)
            }
            items.addView(row)
        }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            this@BottomListDialog.dismiss()
        }
    }

    interface ItemSelectListener {
        fun onItemSelected(item: DialogModel, position: Int)
    }

    override fun show() {
        super.show()
        window?.let {
            // Same window setup as the colour sheet: full width along the bottom, with a
            // transparent background behind the layout.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
        }
    }
}
