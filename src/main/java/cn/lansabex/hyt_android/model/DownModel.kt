/*
 * Serializable title-content pair with a mutable fill flag.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class DownModel(val title: String, val content: String) : Serializable {
    /**
     * Java code sees this as a public field, not accessors.
     */
    @JvmField
    var isFill = false
}
