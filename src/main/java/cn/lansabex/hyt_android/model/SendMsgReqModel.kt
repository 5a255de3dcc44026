/*
 * Carries a message's content, title, contact ids and template id as plain strings.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class SendMsgReqModel (
    val msgContent: String,
    val msgTitle: String,
    val contactsIds: String,
    val templateId: String
) : Serializable
