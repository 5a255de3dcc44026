/*
 * Wraps a list of ContactSingleModel items from a response.
 */
package cn.lansabex.hyt_android.model

data class ContactListModel(
    val items: List<ContactSingleModel>
)
