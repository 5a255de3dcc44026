/*
 * Holds one work's id, name, cover and count, all kept as strings.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorksCantactModel(val works_id: String, val works_name: String, val cover: String, val count: String) : Serializable
