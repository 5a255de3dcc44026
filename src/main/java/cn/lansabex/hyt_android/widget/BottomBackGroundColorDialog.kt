/*
 * Builds the swatch row in onCreate from the fixed colour array, one inflated TextView per colour.
 * The selection is kept as an index into that array. A tap only moves the index and redraws the
 * ticks; the listener hears nothing until confirm, which passes colors[checked]. show() then
 * stretches the window along the bottom of the screen.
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

/**
 * Bottom sheet of colour swatches. The first colour starts checked; confirm reports the checked
 * one as "#RRGGBB" and closes the sheet. An empty title shows "背景颜色".
 */
class BottomBackGroundColorDialog(context: Context, val title: String, val listener: ColorConfirmListener) :
    Dialog(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {

    /**
     * Order matters: swatch i in the row is colour i, and checked indexes both.
     */
    private val colors = arrayOf("#FFFFFF", "#333333", "#E53935", "#FB8C00", "#FDD835", "#43A047", "#1E88E5", "#8E24AA")

    /**
     * The index of the ticked colour. It starts at 0, and it is not reset in onCreate.
     */
    private var checked = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must precede setContentView, since a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_color)
        findViewById<TextView>(R.id.tvColorTitle).text = if (title.isEmpty()) "背景颜色" else title
        val swatches = findViewById<LinearLayout>(R.id.llColors)
        for ((index, color) in colors.withIndex()) {
            // attachToRoot is false, so the swatch gets the row's layout params but is added
            // explicitly below.
            val swatch = LayoutInflater.from(context).inflate(R.layout.item_bottom_color, swatches, false) as TextView
            swatch.setBackgroundColor(Color.parseColor(color))
            // Dark tick on the light swatches, white on the others.
            swatch.setTextColor(if (color == "#FFFFFF" || color == "#FDD835") Color.parseColor("#333333") else Color.WHITE)
            swatch.setOnClickListener {
                // Each listener captures its own loop index, so a tap selects that swatch's
                // colour.
                checked = index
                markChecked(swatches)
            }
            swatches.addView(swatch)
        }
        // The initial tick is drawn only after all swatches exist, because markChecked walks the
        // row's children.
        markChecked(swatches)
        findViewById<TextView>(R.id.tvColorCancel).setOnClickListener {
            this@BottomBackGroundColorDialog.dismiss()
        }
        findViewById<TextView>(R.id.tvColorConfirm).setOnClickListener {
            // The sheet is dismissed before the listener runs, so it is already closed when the
            // colour is reported.
            this@BottomBackGroundColorDialog.dismiss()
            listener.confirm(colors[checked])
        }
    }

    private fun markChecked(swatches: LinearLayout) {
        // Assumes the row holds only the swatches, in array order. Child i is ticked when i equals
        // checked, and the others are cleared.
        for (i in 0 until swatches.childCount) {
            (swatches.getChildAt(i) as TextView).text = if (i == checked) "✓" else ""
        }
    }

    interface ColorConfirmListener {
        fun confirm(color: String)
    }

    override fun show() {
        super.show()
        // This runs after super.show so that it applies to the shown window: full width, wrapped
        // height, a transparent background behind the layout's own, pinned to the bottom.
        window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
        }
    }
}
