// Stand-in for MPAndroidChart's Legend: while enabled, LineChart draws a colour square and the label
// of each data set under the chart.
package com.github.mikephil.charting.components;

/**
 * Holds no form, position or entries, unlike MPAndroidChart's Legend.
 */
public class Legend extends ComponentBase {
}
