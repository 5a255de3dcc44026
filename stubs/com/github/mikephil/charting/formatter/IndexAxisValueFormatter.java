// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label of value n is the nth string given,
// and values that are no index of them get no label.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] values = new String[0];

    public void setValues(String[] values) {
        this.values = values == null ? new String[0] : values;
    }

    public String[] getValues() {
        return values;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // Allows 0.01 off an index, unlike the library's stricter index != (int) value test.
        if (index < 0 || index >= values.length || Math.abs(value - index) > 0.01f) {
            return "";
        }
        return values[index];
    }
}
