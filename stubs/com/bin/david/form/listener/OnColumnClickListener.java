// Stand-in for SmartTable's OnColumnClickListener: told when a column title is clicked.
package com.bin.david.form.listener;

import com.bin.david.form.data.column.ColumnInfo;

public interface OnColumnClickListener {
    void onClick(ColumnInfo columnInfo);
}
