// Stand-in for MPAndroidChart's ILineDataSet: what LineChart reads of a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();
    String getLabel();
    int getColor();
    float getLineWidth();
    LineDataSet.Mode getMode();
    float getCubicIntensity();
    boolean isDrawCirclesEnabled();
    float getCircleRadius();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    int getHighLightColor();
    float getHighlightLineWidth();
    boolean isVerticalHighlightIndicatorEnabled();
    boolean isHorizontalHighlightIndicatorEnabled();
}
