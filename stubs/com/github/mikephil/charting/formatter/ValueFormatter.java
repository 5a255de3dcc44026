// Stand-in for MPAndroidChart's ValueFormatter: turns an axis or entry value into its label (here: the
// number with at most two decimals).
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#.##");

    /**
     * Rounds to two decimals; the library's default returns String.valueOf(value).
     */
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
