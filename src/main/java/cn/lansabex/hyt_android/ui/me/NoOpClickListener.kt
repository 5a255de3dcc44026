/*
 * A single shared listener that ignores every click, used where a view must stay clickable but do
 * nothing.
 */
package cn.lansabex.hyt_android.ui.me

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
