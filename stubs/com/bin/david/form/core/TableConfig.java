// Stand-in for SmartTable's TableConfig: what SmartTable shows (table title, column letters, row
// numbers), paddings in pixels, column title style and background, and whether the titles stay on top.
package com.bin.david.form.core;

import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.style.FontStyle;

public class TableConfig {
    private boolean showTableTitle = true;
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean fixedTitle;
    private int verticalPadding = 10;
    private int columnTitleVerticalPadding = 10;
    private BaseBackgroundFormat columnTitleBackground;
    private FontStyle columnTitleStyle = new FontStyle();
    private FontStyle contentStyle = new FontStyle();

    public boolean isShowTableTitle() { return showTableTitle; }
    public void setShowTableTitle(boolean show) { showTableTitle = show; }

    /** The row of column letters (A, B, C ...) above the column titles. */
    public boolean isShowXSequence() { return showXSequence; }
    public void setShowXSequence(boolean show) { showXSequence = show; }

    /** The column of row numbers (1, 2, 3 ...) left of the cells. */
    public boolean isShowYSequence() { return showYSequence; }
    public void setShowYSequence(boolean show) { showYSequence = show; }

    /** When true the titles stay on top while the cells scroll up. */
    public boolean isFixedTitle() { return fixedTitle; }
    public void setFixedTitle(boolean fixed) { fixedTitle = fixed; }

    public int getVerticalPadding() { return verticalPadding; }
    public void setVerticalPadding(int padding) { verticalPadding = padding; }

    public int getColumnTitleVerticalPadding() { return columnTitleVerticalPadding; }
    public void setColumnTitleVerticalPadding(int padding) { columnTitleVerticalPadding = padding; }

    public BaseBackgroundFormat getColumnTitleBackground() { return columnTitleBackground; }
    public void setColumnTitleBackground(BaseBackgroundFormat background) { columnTitleBackground = background; }

    public FontStyle getColumnTitleStyle() { return columnTitleStyle; }
    public void setColumnTitleStyle(FontStyle style) { columnTitleStyle = style; }

    public FontStyle getContentStyle() { return contentStyle; }
}
