/*
 * Holds a date with four counts, all stored as Strings rather than numbers.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class LineChartBean(
    val date: String,
    val count1: String,
    val count2: String,
    val count3: String,
    val count4: String
):Serializable
