/*
 * Holds one user's profile fields and is Serializable, so the whole profile can be written or
 * passed as one object.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class MeModel(
    val id: String,
    var name: String,
    var sex: String,
    val mobile: String,
    var avatar: String,
    var birthdaty: String,
    var wx_id: String,
    val wx_name: String,
    val wx_avatar: String,
    val has_unread_msg: Int = 0
) : Serializable
