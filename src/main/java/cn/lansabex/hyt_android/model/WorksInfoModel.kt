/*
 * Wraps a single push flag in a serializable value object.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorksInfoModel(val isPush: Boolean) : Serializable
