/*
 * Holds one content record's details as read-only string properties, with sizes, counts and flags
 * kept as text, and supports Java serialization.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

/**
 * Data-class equality and copy cover every constructor property, and callers must parse numeric or
 * flag values themselves.
 */
data class ContentDetailBean(
    val autoPage: String,
    val autoTime: String,
    val coverImage: String,
    val createTime: String,
    val days: String,
    val description: String,
    val flipType: String,
    val form: String,
    val height: String,
    val id: String,
    val isAuth: String,
    val isPush: String,
    val lastClient: String,
    val linkAddress: String,
    val loadingPage: String,
    val loop: String,
    val page_mode: String,
    val pages: String,
    val pv: String,
    val share: String,
    val slideNumber: String,
    val status: String,
    val title: String,
    val updateTime: String,
    val uv: String,
    val width: String
) : Serializable
