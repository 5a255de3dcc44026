/*
 * Holds four summary values named pv, uv, form and share, each kept as a string.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorkBasicModelTotal (
    val pv: String,
    val uv: String,
    val form: String,
    val share: String
) : Serializable
