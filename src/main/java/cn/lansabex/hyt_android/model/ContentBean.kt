/*
 * Holds one content item's record, plus two body fields for local state outside the constructor,
 * and is Serializable so an instance can be written out whole.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

/**
 * Because form, formCount, formIsRead and status are constructor vars, changing them after
 * construction also changes equals and hashCode results.
 */
data class ContentBean(
    val cover: String,
    val created: String,
    val created_at: Int,
    val desc: String,
    var form: String,
    var formCount: String,
    var formIsRead: Boolean,
    val id: String,
    val last_client: String,
    val loading_page: String,
    val pages: String,
    val pv: String,
    var status: Int,
    val title: String,
    val updated: String,
    val updated_at: String,
    val user_id: String,
    val uv: String
) : Serializable {


    // Selection state; not part of equals/hashCode/copy
    var isChecked: Boolean=false
    /**
     * A copy() call starts this over at "0".
     */
    var temp_remove_expired:String="0"
}
