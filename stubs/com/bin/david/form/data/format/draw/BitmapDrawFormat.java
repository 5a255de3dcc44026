// Stand-in for SmartTable's BitmapDrawFormat: the bitmap that getBitmap gives for a cell, scaled to the
// size given (pixels) and centred; no bitmap leaves the cell empty.
package com.bin.david.form.data.format.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class BitmapDrawFormat<T> implements IDrawFormat<T> {
    private final int imageWidth;
    private final int imageHeight;

    public BitmapDrawFormat(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected abstract Bitmap getBitmap(T t, String value, int position);

    @Override
    public int measureWidth(T t, String value, Paint paint) {
        return imageWidth;
    }

    @Override
    public int measureHeight(T t, String value, Paint paint) {
        return imageHeight;
    }

    @Override
    public void draw(Canvas canvas, T t, String value, int position, Rect rect, Paint paint) {
        Bitmap bitmap = getBitmap(t, value, position);
        if (bitmap == null) return;
        int left = rect.centerX() - imageWidth / 2, top = rect.centerY() - imageHeight / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + imageWidth, top + imageHeight), paint);
    }
}
