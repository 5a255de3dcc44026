/*
 * Holds a name and mobile string; isCheck, the only var, can change in place.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class ImportContactModel(
    val name: String,
    val mobile: String,
    var isCheck: Boolean
):Serializable
