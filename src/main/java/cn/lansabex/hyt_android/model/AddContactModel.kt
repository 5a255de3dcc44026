/*
 * Holds a contact's name and mobile number so it can be serialized.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class AddContactModel(var name:String,var mobile:String):Serializable
