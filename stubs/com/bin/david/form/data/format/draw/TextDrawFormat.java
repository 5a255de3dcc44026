// Stand-in for SmartTable's TextDrawFormat: the cell's value as one line of text, centred.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextDrawFormat<T> implements IDrawFormat<T> {

    @Override
    public int measureWidth(T t, String value, Paint paint) {
        return (int) Math.ceil(paint.measureText(value));
    }

    @Override
    public int measureHeight(T t, String value, Paint paint) {
        return (int) Math.ceil(paint.getFontSpacing());
    }

    @Override
    public void draw(Canvas canvas, T t, String value, int position, Rect rect, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(value, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
