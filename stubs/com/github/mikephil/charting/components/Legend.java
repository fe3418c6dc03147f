/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the chart library is
 * not served here). When enabled the stand-in LineChart draws a colour box and the label of each
 * data set under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
