/*
 * Holds one form entry's creation time, name and mobile number as strings.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorksFormContactModel(val create_time: String, val name: String, val mobile: String) : Serializable
