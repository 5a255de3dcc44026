/*
 * Every function reads its values through resources(), so a call made without a context still gets
 * system-wide display metrics. The values are always in pixels.
 */
package cn.lansabex.hyt_android.util

import android.content.Context
import android.content.res.Resources

/**
 * Screen sizes and dp to px. A null context falls back to the system resources.
 */
object ScreenUtils {

    private fun resources(context: Context?): Resources = context?.resources ?: Resources.getSystem()

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = resources(context)
        // The size is looked up by name in the framework's resources. An id of 0 means the
        // resource is absent, and 0 px is returned.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (dp * resources(context).displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int = dp2px(context, dp)

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = resources(context).displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = resources(context).displayMetrics.heightPixels
}
