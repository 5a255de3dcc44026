/*
 * Holds a template's id, title, content, content string and creation time as strings.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

class TemplateListModel : Serializable {
    /**
     * Each field is a val that starts as an empty string.
     */
    val template_id: String = ""
    val title: String = ""
    val content: String = ""
    val content_str: String = ""
    val create_time: String = ""
}
