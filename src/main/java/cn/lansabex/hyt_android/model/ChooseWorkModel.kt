/*
 * Describes a work that can be picked, with isChecked included in equals and copy.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class ChooseWorkModel(
    val cover: String,
    val status: String,
    val works_id: String,
    val works_name: String,
    val works_url: String,
    var isChecked: Boolean=false):Serializable
