// Stand-in for SmartTable's table view (com.bin.david.form.core.SmartTable): lays out and draws the
// table title, column letters, row numbers, column titles and cells of its TableData, scrolls by
// drag (fixed columns stay at the left, fixed titles on top) and reports clicks on titles and cells.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.ColumnInfo;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.listener.OnColumnClickListener;

import java.util.List;

public class SmartTable<T> extends View {
    private TableData<T> tableData;
    private final TableConfig config = new TableConfig();
    private OnColumnClickListener onColumnClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final GestureDetector gestures;
    private int offsetX, offsetY;

    // Layout of the last measure: widths, heights and the left edge of each column as drawn.
    private int[] colWidths = new int[0];
    private int[] rowHeights = new int[0];
    private int[] colLefts = new int[0];
    private int seqWidth, tableTitleHeight, xSeqHeight, titleHeight, totalWidth, totalHeight;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                int x = clamp(offsetX + (int) dx, totalWidth - getWidth());
                int y = clamp(offsetY + (int) dy, totalHeight - getHeight());
                if (x != offsetX || y != offsetY) {
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    offsetX = x;
                    offsetY = y;
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                click((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        offsetX = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        onColumnClickListener = listener;
    }

    private void style(FontStyle style) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(style.getTextColor());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getTextSize(), getResources().getDisplayMetrics()));
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** Measures every column and row of the data. */
    private void measureTable() {
        List<Column<T>> columns = tableData == null ? java.util.Collections.<Column<T>>emptyList() : tableData.getColumns();
        int rows = tableData == null ? 0 : tableData.getRowCount();
        int hPad = dp(10);
        colWidths = new int[columns.size()];
        rowHeights = new int[rows];
        style(config.getContentStyle());
        int lineHeight = (int) Math.ceil(paint.getFontSpacing());
        seqWidth = config.isShowYSequence() ? (int) paint.measureText(String.valueOf(Math.max(rows, 1))) + 2 * hPad : 0;
        tableTitleHeight = config.isShowTableTitle() && tableData != null ? lineHeight + 2 * config.getVerticalPadding() : 0;
        xSeqHeight = config.isShowXSequence() ? lineHeight + 2 * config.getColumnTitleVerticalPadding() : 0;
        for (int c = 0; c < columns.size(); c++) {
            Column<T> column = columns.get(c);
            List<T> datas = column.getDatas();
            for (int r = 0; r < datas.size(); r++) {
                T t = datas.get(r);
                colWidths[c] = Math.max(colWidths[c], column.getDrawFormat().measureWidth(t, text(t), paint));
                rowHeights[r] = Math.max(rowHeights[r], column.getDrawFormat().measureHeight(t, text(t), paint));
            }
        }
        style(config.getColumnTitleStyle());
        TitleImageDrawFormat titleFormat = tableData == null ? null : tableData.getTitleDrawFormat();
        int titleContent = 0;
        for (int c = 0; c < columns.size(); c++) {
            Column<T> column = columns.get(c);
            int w = titleFormat != null ? titleFormat.measureWidth(column, paint) : (int) Math.ceil(paint.measureText(text(column.getColumnName())));
            int h = titleFormat != null ? titleFormat.measureHeight(column, paint) : (int) Math.ceil(paint.getFontSpacing());
            colWidths[c] = Math.max(colWidths[c], w) + 2 * hPad;
            titleContent = Math.max(titleContent, h);
        }
        titleHeight = columns.isEmpty() ? 0 : titleContent + 2 * config.getColumnTitleVerticalPadding();
        totalWidth = seqWidth;
        for (int w : colWidths) totalWidth += w;
        totalHeight = tableTitleHeight + xSeqHeight + titleHeight;
        for (int r = 0; r < rows; r++) {
            rowHeights[r] += 2 * config.getVerticalPadding();
            totalHeight += rowHeights[r];
        }
    }

    /** Places the columns for the scroll: fixed ones stay once they reach the left edge (or the fixed ones before them). */
    private void placeColumns() {
        List<Column<T>> columns = tableData.getColumns();
        colLefts = new int[columns.size()];
        int x = seqWidth - offsetX, fixedEdge = seqWidth;
        for (int c = 0; c < columns.size(); c++) {
            colLefts[c] = x;
            if (columns.get(c).isFixed() && colLefts[c] < fixedEdge) colLefts[c] = fixedEdge;
            if (columns.get(c).isFixed()) fixedEdge = colLefts[c] + colWidths[c];
            x += colWidths[c];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureTable();
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    private int headerHeight() {
        return tableTitleHeight + xSeqHeight + titleHeight;
    }

    /** Top of the header: it scrolls with the cells unless the titles are fixed. */
    private int headerTop() {
        return config.isFixedTitle() ? 0 : -offsetY;
    }

    private int rowTop(int row) {
        int y = headerTop() + headerHeight() - (config.isFixedTitle() ? offsetY : 0);
        for (int r = 0; r < row; r++) y += rowHeights[r];
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureTable();
        if (tableData == null) return;
        offsetX = clamp(offsetX, totalWidth - getWidth());
        offsetY = clamp(offsetY, totalHeight - getHeight());
        placeColumns();
        List<Column<T>> columns = tableData.getColumns();
        canvas.save();
        canvas.clipRect(0, config.isFixedTitle() ? headerHeight() : 0, getWidth(), getHeight());
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < columns.size(); c++) {
                if (columns.get(c).isFixed() == (pass == 1)) drawCells(canvas, columns.get(c), c);
            }
        }
        drawRowNumbers(canvas);
        canvas.restore();
        drawHeader(canvas, columns);
    }

    private void drawCells(Canvas canvas, Column<T> column, int c) {
        List<T> datas = column.getDatas();
        style(config.getContentStyle());
        for (int r = 0; r < datas.size(); r++) {
            int top = rowTop(r);
            rect.set(colLefts[c], top, colLefts[c] + colWidths[c], top + rowHeights[r]);
            if (rect.bottom < 0 || rect.top > getHeight() || rect.right < 0 || rect.left > getWidth()) continue;
            drawBox(canvas, Color.WHITE);
            T t = datas.get(r);
            int pad = config.getVerticalPadding(), hPad = dp(10);
            rect.inset(hPad, pad);
            column.getDrawFormat().draw(canvas, t, text(t), r, rect, paint);
        }
    }

    /** Fills rect with color and draws its border. */
    private void drawBox(Canvas canvas, int color) {
        int textColor = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
    }

    private void drawCenteredText(Canvas canvas, String value) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(value, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }

    private void drawRowNumbers(Canvas canvas) {
        if (seqWidth == 0) return;
        style(config.getContentStyle());
        for (int r = 0; r < rowHeights.length; r++) {
            int top = rowTop(r);
            rect.set(0, top, seqWidth, top + rowHeights[r]);
            drawBox(canvas, Color.rgb(0xF2, 0xF2, 0xF2));
            drawCenteredText(canvas, String.valueOf(r + 1));
        }
    }

    private void drawHeader(Canvas canvas, List<Column<T>> columns) {
        int top = headerTop();
        if (tableTitleHeight > 0) {
            style(config.getContentStyle());
            rect.set(0, top, Math.max(getWidth(), totalWidth), top + tableTitleHeight);
            drawBox(canvas, Color.WHITE);
            rect.set(0, top, getWidth(), top + tableTitleHeight);
            drawCenteredText(canvas, text(tableData.getTableName()));
        }
        top += tableTitleHeight;
        TitleImageDrawFormat titleFormat = tableData.getTitleDrawFormat();
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < columns.size(); c++) {
                Column<T> column = columns.get(c);
                if (column.isFixed() != (pass == 1)) continue;
                if (xSeqHeight > 0) {
                    style(config.getContentStyle());
                    rect.set(colLefts[c], top, colLefts[c] + colWidths[c], top + xSeqHeight);
                    drawBox(canvas, Color.rgb(0xF2, 0xF2, 0xF2));
                    drawCenteredText(canvas, columnLetters(c));
                }
                style(config.getColumnTitleStyle());
                rect.set(colLefts[c], top + xSeqHeight, colLefts[c] + colWidths[c], top + xSeqHeight + titleHeight);
                drawBox(canvas, Color.WHITE);
                if (config.getColumnTitleBackground() != null) {
                    rect.inset(1, 1);
                    config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
                    rect.inset(-1, -1);
                }
                if (titleFormat != null) {
                    titleFormat.draw(canvas, column, rect, paint);
                } else {
                    drawCenteredText(canvas, text(column.getColumnName()));
                }
            }
        }
        if (seqWidth > 0 && xSeqHeight + titleHeight > 0) {
            rect.set(0, top, seqWidth, top + xSeqHeight + titleHeight);
            drawBox(canvas, Color.rgb(0xF2, 0xF2, 0xF2));
        }
    }

    /** A, B ... Z, AA, AB ... for the column index. */
    private static String columnLetters(int index) {
        StringBuilder sb = new StringBuilder();
        for (int i = index + 1; i > 0; i = (i - 1) / 26) sb.insert(0, (char) ('A' + (i - 1) % 26));
        return sb.toString();
    }

    private void click(int x, int y) {
        if (tableData == null || colLefts.length != tableData.getColumns().size()) return;
        List<Column<T>> columns = tableData.getColumns();
        int c = -1;
        // Fixed columns are drawn over the others, so they take the click first.
        for (int pass = 1; pass >= 0 && c < 0; pass--) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).isFixed() == (pass == 1) && x >= Math.max(colLefts[i], seqWidth) && x < colLefts[i] + colWidths[i]) {
                    c = i;
                    break;
                }
            }
        }
        if (c < 0) return;
        Column<T> column = columns.get(c);
        int titleTop = headerTop() + tableTitleHeight + xSeqHeight;
        if (y >= titleTop && y < titleTop + titleHeight) {
            if (onColumnClickListener != null) onColumnClickListener.onClick(new ColumnInfo(column));
            return;
        }
        if (config.isFixedTitle() && y < headerHeight()) return;
        for (int r = 0; r < column.getDatas().size(); r++) {
            int top = rowTop(r);
            if (y >= top && y < top + rowHeights[r]) {
                TableData.OnItemClickListener<T> listener = tableData.getOnItemClickListener();
                T t = column.getDatas().get(r);
                if (listener != null) listener.onClick(column, text(t), t, c, r);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling covers only dragging and tapping. SmartTable itself can also zoom, but
        // this stub has no zoom.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
