// Stand-in for MPAndroidChart's Description: the chart's description component, which the app only
// switches off.
package com.github.mikephil.charting.components;

/**
 * Holds no text or position, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
