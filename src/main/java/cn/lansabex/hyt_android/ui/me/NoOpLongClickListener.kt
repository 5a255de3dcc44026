/*
 * Long-click listener that consumes the press and does nothing else.
 */
package cn.lansabex.hyt_android.ui.me

import android.view.View

internal object NoOpLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = true
}
