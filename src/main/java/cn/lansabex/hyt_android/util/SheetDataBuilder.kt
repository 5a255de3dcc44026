/*
 * Turns form data into column arrays for the table view. As a side effect it fills the caller's
 * title list, so titles[i] labels cells[i]. Both entry points share buildTableWithSelect;
 * buildTable passes select=false.
 */
package cn.lansabex.hyt_android.util

import cn.lansabex.hyt_android.model.SheetWrapModel
import cn.lansabex.hyt_android.ui.work.SheetDataActivity.SheetModel

/**
 * Builds the cells of the form-data table, column by column (cells[col][row]), and puts the column
 * titles into the given list in the same order.
 *
 * Each entry of data.column describes one column: "key" (the field of a row), "title" and "type"
 * (name, time, avatar, down or text; text when absent). Each entry of data.list is one submission:
 * its "id" and a value per column key; time values are unix seconds.
 */
object SheetDataBuilder {

    fun buildTable(titles: List<String>, data: SheetWrapModel): Array<Array<SheetModel>> {
        return buildTableWithSelect(false, titles, data)
    }

    /**
     * With select, column 0 is the "全选" check column whose cells carry the row ids. A "序号"
     * column numbers the rows from 1.
     */
    fun buildTableWithSelect(select: Boolean, titles: List<String>, data: SheetWrapModel): Array<Array<SheetModel>> {
        // The caller must pass a list that can be changed. An immutable one fails at the cast or
        // at clear. Whatever the list held before is dropped.
        val titleList = titles as MutableList<String>
        titleList.clear()
        val columns = ArrayList<Array<SheetModel>>()
        val rows = data.list
        if (select) {
            titleList.add("全选")
            // A row without an id gets "" as its check value.
            columns.add(Array(rows.size) { SheetModel.newCheck(rows[it]["id"] ?: "") })
        }
        titleList.add("序号")
        // Row i gets the number i+1, so three rows are numbered 1, 2 and 3.
        columns.add(Array(rows.size) { SheetModel.newNumber(it + 1) })
        for (column in data.column) {
            // A column without a key looks up "" and so usually yields empty cells.
            val key = column["key"] ?: ""
            titleList.add(column["title"] ?: "")
            columns.add(Array(rows.size) {
                // A missing value becomes "", so every column has exactly rows.size cells.
                val value = rows[it][key] ?: ""
                when (column["type"]) {
                    "name" -> SheetModel.newName(value)
                    "time" -> SheetModel.newTime(value)
                    "avatar" -> SheetModel.newAvatar(value)
                    "down" -> SheetModel.newDown(value)
                    else -> SheetModel.newText(value)
                }
            })
        }
        // Example: with select on, two columns A and B and three rows give the titles [全选, 序号, A,
        // B] and four arrays of three cells each.
        return columns.toTypedArray()
    }
}
