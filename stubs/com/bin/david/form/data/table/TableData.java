// Stand-in for SmartTable's TableData: the table's name and columns, the format of the column titles,
// and the listener told of a click on a cell.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;

import java.util.List;

public class TableData<T> {
    private final String tableName;
    private final List<Column<T>> columns;
    private TitleImageDrawFormat titleDrawFormat;
    private OnItemClickListener<T> onItemClickListener;

    public TableData(String tableName, List<Column<T>> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    public String getTableName() { return tableName; }
    public List<Column<T>> getColumns() { return columns; }

    /** The most cells any column holds. */
    public int getRowCount() {
        int rows = 0;
        for (Column<T> column : columns) rows = Math.max(rows, column.getDatas().size());
        return rows;
    }

    /** Draws the column titles; null draws their text only. */
    public TitleImageDrawFormat getTitleDrawFormat() { return titleDrawFormat; }
    public void setTitleDrawFormat(TitleImageDrawFormat format) { titleDrawFormat = format; }

    public OnItemClickListener<T> getOnItemClickListener() { return onItemClickListener; }
    public void setOnItemClickListener(OnItemClickListener<T> listener) { onItemClickListener = listener; }

    public interface OnItemClickListener<T> {
        /** value is the cell's text; col and row count from 0. */
        void onClick(Column<T> column, String value, T t, int col, int row);
    }
}
