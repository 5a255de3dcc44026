/*
 * Pairs a string key with an integer value in one serializable object.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class ShareModel(
    val key: String,
    val value: Int
) : Serializable
