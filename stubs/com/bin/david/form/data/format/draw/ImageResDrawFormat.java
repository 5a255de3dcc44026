// Stand-in for SmartTable's ImageResDrawFormat: draws the drawable resource that getResourceID gives
// for a cell (0 = none), at the size given (pixels).
package com.bin.david.form.data.format.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public abstract class ImageResDrawFormat<T> extends BitmapDrawFormat<T> {
    private final int imageWidth;
    private final int imageHeight;
    private final SparseArray<Bitmap> cache = new SparseArray<>();

    public ImageResDrawFormat(int imageWidth, int imageHeight) {
        super(imageWidth, imageHeight);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(T t, String value, int position);

    @Override
    protected Bitmap getBitmap(T t, String value, int position) {
        int id = getResourceID(t, value, position);
        if (id == 0) return null;
        Bitmap bitmap = cache.get(id);
        if (bitmap == null) {
            Drawable drawable = getContext().getDrawable(id);
            if (drawable == null) return null;
            bitmap = Bitmap.createBitmap(Math.max(1, imageWidth), Math.max(1, imageHeight), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            cache.put(id, bitmap);
        }
        return bitmap;
    }
}
