// Stand-in for SmartTable's TitleImageDrawFormat: a column title drawn as its text with the drawable
// resource that getResourceID gives (0 = text only) at one side of it (LEFT, TOP, RIGHT, BOTTOM),
// drawPadding pixels away.
package com.bin.david.form.data.format.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bin.david.form.data.column.Column;

public abstract class TitleImageDrawFormat {
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private final int imageWidth;
    private final int imageHeight;
    private final int direction;
    private final int drawPadding;

    public TitleImageDrawFormat(int imageWidth, int imageHeight, int direction, int drawPadding) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.direction = direction;
        this.drawPadding = drawPadding;
    }

    protected abstract Context getContext();

    protected abstract int getResourceID(Column column);

    private boolean sideways() {
        return direction == LEFT || direction == RIGHT;
    }

    public int measureWidth(Column column, Paint paint) {
        int text = (int) Math.ceil(paint.measureText(column.getColumnName()));
        if (getResourceID(column) == 0) return text;
        return sideways() ? text + drawPadding + imageWidth : Math.max(text, imageWidth);
    }

    public int measureHeight(Column column, Paint paint) {
        int text = (int) Math.ceil(paint.getFontSpacing());
        if (getResourceID(column) == 0) return text;
        return sideways() ? Math.max(text, imageHeight) : text + drawPadding + imageHeight;
    }

    public void draw(Canvas canvas, Column column, Rect rect, Paint paint) {
        String name = column.getColumnName();
        int id = getResourceID(column);
        Drawable drawable = id == 0 ? null : getContext().getDrawable(id);
        float textWidth = paint.measureText(name), textHeight = paint.getFontSpacing();
        float textX = rect.exactCenterX(), textY = rect.exactCenterY();
        if (drawable != null) {
            int left, top;
            if (sideways()) {
                float start = textX - (textWidth + drawPadding + imageWidth) / 2;
                top = (int) (textY - imageHeight / 2f);
                left = (int) (direction == LEFT ? start : start + textWidth + drawPadding);
                textX = direction == LEFT ? start + imageWidth + drawPadding + textWidth / 2 : start + textWidth / 2;
            } else {
                float start = textY - (textHeight + drawPadding + imageHeight) / 2;
                left = (int) (textX - imageWidth / 2f);
                top = (int) (direction == TOP ? start : start + textHeight + drawPadding);
                textY = direction == TOP ? start + imageHeight + drawPadding + textHeight / 2 : start + textHeight / 2;
            }
            drawable.setBounds(left, top, left + imageWidth, top + imageHeight);
            drawable.draw(canvas);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(name, textX, textY - (fm.ascent + fm.descent) / 2, paint);
    }
}
