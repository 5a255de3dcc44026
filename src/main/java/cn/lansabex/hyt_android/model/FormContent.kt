/*
 * Groups a form's values by field kind; serializing it also serializes every DownModel in down.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

/**
 * Each list defaults to its own new empty list, so FormContent() with no arguments is valid.
 */
data class FormContent(
    val name: MutableList<String> = mutableListOf(),
    val mobile: MutableList<String> = mutableListOf(),
    val email: MutableList<String> = mutableListOf(),
    val date: MutableList<String> = mutableListOf(),
    val text: MutableList<String> = mutableListOf(),
    val down: MutableList<DownModel> = mutableListOf()
): Serializable
