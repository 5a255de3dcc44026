/*
 * A tab label whose colour follows its selected state. Because setSelected is overridden, every
 * change, from the layout or from the framework, recolours it.
 */
package cn.lansabex.hyt_android.widget.bottomtabview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * One tab of BottomBarLayout: its text comes from android:text and turns blue while selected.
 */
class BottomBarItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // Assigning isSelected runs the override, so the item starts out in the grey unselected
        // colour.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setTextColor(if (selected) Color.parseColor("#1A7AF8") else Color.parseColor("#999999"))
    }
}
