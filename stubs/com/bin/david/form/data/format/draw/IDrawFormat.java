// Stand-in for SmartTable's IDrawFormat: measures and draws one cell. The paint comes with the
// table's text style, centred.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface IDrawFormat<T> {
    int measureWidth(T t, String value, Paint paint);
    int measureHeight(T t, String value, Paint paint);
    /** Draws the cell of row position into rect, which already leaves out the paddings. */
    void draw(Canvas canvas, T t, String value, int position, Rect rect, Paint paint);
}
