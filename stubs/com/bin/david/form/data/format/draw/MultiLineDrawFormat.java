// Stand-in for SmartTable's MultiLineDrawFormat: the cell's text wrapped onto several lines once it
// is wider than the width given (pixels).
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class MultiLineDrawFormat<T> implements IDrawFormat<T> {
    private final int width;

    public MultiLineDrawFormat(int width) {
        this.width = width;
    }

    private StaticLayout layout(String value, Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int w = Math.max(1, Math.min(width, (int) Math.ceil(textPaint.measureText(value))));
        return new StaticLayout(value, textPaint, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    @Override
    public int measureWidth(T t, String value, Paint paint) {
        return layout(value, paint).getWidth();
    }

    @Override
    public int measureHeight(T t, String value, Paint paint) {
        return layout(value, paint).getHeight();
    }

    @Override
    public void draw(Canvas canvas, T t, String value, int position, Rect rect, Paint paint) {
        StaticLayout layout = layout(value, paint);
        canvas.save();
        canvas.translate(rect.exactCenterX() - layout.getWidth() / 2f, rect.exactCenterY() - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
