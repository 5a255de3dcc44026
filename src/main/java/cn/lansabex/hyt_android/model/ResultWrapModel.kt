/*
 * Wraps a count and a typed list of result items in one serializable value.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class ResultWrapModel<T> (
   val num: Int,
   val result: List<T>
) : Serializable
