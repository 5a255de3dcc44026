/*
 * Holds a count with lists of row maps and column maps.
 */
package cn.lansabex.hyt_android.model

data class SheetWrapModel (
    val num: Int,
    val list: MutableList<LinkedHashMap<String,String>>,
    val column: MutableList<LinkedHashMap<String,String>>
)
