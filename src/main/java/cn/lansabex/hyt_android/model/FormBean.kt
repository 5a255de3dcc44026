/*
 * Holds one form record in a Serializable data class, with a separate string list for each kind of
 * field plus the record time and client details.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class FormBean(
    val id: String,
    var isCheck: Boolean,
    val formName: MutableList<String>,
    val formPhone: MutableList<String>,
    val formEmail: MutableList<String>,
    val formDate: MutableList<String>,
    val formText: MutableList<String>,
    val formDown: MutableList<String>,
    val recordTime: String,
    val clentPhoto: String,
    val clientName: String
): Serializable
