// Stand-in for SmartTable's FontStyle: colour and size (sp) of a table's text.
package com.bin.david.form.data.style;

import android.graphics.Color;

public class FontStyle {
    private int textColor = Color.rgb(0x33, 0x33, 0x33);
    private float textSize = 13f;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
