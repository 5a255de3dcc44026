/*
 * Groups statistics series for pv, uv, form and share as lists of string maps. It also holds a
 * today_pv string and two summaries, total and all. Both summaries use the same
 * WorkBasicModelTotal shape.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorkBasicModel  (
    val pv: List<Map<String, String>>,
    val uv: List<Map<String, String>>,
    val form: List<Map<String, String>>,
    val share: List<Map<String, String>>,
    val today_pv: String,
    val total: WorkBasicModelTotal,
    val all: WorkBasicModelTotal
) : Serializable
