// Stand-in for MPAndroidChart's ViewPortHandler: the horizontal zoom and scroll of a LineChart. Scale 2
// shows half of the x range; the translation is a share of the content width (0 = left end shown).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float scaleX = 1f;
    private float minScaleX = 1f;
    private float transX;

    public void setMinimumScaleX(float scale) {
        minScaleX = Math.max(1f, scale);
        scaleX = Math.max(scaleX, minScaleX);
        setTransX(transX);
    }

    public float getScaleX() {
        return scaleX;
    }

    /** Multiplies the scale by factor, keeping the point at focus (share of the content width) in place. */
    public void zoomX(float factor, float focus) {
        float old = scaleX;
        scaleX = Math.max(minScaleX, scaleX * factor);
        setTransX(focus - (focus - transX) * scaleX / old);
    }

    public float getTransX() {
        return transX;
    }

    /** Sets the scroll, kept so that the content still covers the whole width. */
    public void setTransX(float trans) {
        transX = Math.min(0f, Math.max(trans, 1f - scaleX));
    }
}
