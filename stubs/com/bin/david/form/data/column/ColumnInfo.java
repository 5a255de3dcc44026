// Stand-in for SmartTable's ColumnInfo: the column whose title was clicked.
package com.bin.david.form.data.column;

public class ColumnInfo {
    public Column column;

    public ColumnInfo(Column column) {
        this.column = column;
    }
}
