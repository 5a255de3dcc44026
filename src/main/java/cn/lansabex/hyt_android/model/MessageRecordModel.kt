/*
 * Holds one message record as Serializable strings that all start empty; only content, contacts_id
 * and status are var and can change after creation.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

class MessageRecordModel : Serializable {

    val name: String = ""

    var content: String = ""

    var contacts_id: String = ""

    val record_id: String = ""
    val create_time: String = ""
    val content_str: String = ""
    val content_with_works_url_str: String = ""
    val mobile: String = ""
    val works_id: String = ""
    var status: String = ""

    val tips: String = ""
    val tips2: String = ""

    val works_name: String = ""
    val works_url: String = ""
}
