/*
 * Serializable key-value option whose checked state can change after creation.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class DialogModel(val key: String, val value: String, var isCheck:Boolean) : Serializable
