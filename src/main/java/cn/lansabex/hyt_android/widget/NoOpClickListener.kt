/*
 * Shared stateless click listener that takes in taps and does nothing with them.
 */
package cn.lansabex.hyt_android.widget

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        //点击不做任何处理
    }
}
