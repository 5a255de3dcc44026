/*
 * Pairs a record's metadata strings with its FormContent in a Serializable data class.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class  FormModel(
    val id: String,
    val read_time: String,
    val client_avatar: String,
    val client_name: String,
    val created_at: String,
    val content: FormContent
) : Serializable
