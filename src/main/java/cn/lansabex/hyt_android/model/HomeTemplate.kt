/*
 * A data class with a single String field; it is not Serializable.
 */
package cn.lansabex.hyt_android.model

data class HomeTemplate(
    val aa: String
)
