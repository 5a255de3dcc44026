/*
 * Pairs a count with a generic item list; serializable only when its elements are.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class WorksAllModel<T>(val num: Int, val list: MutableList<T>) : Serializable
