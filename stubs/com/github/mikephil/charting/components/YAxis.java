/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the chart library is
 * not served here). Public fields are the state the stand-in LineChart reads; without a minimum or
 * maximum the range follows the data.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    public boolean enabled = true;
    public Float axisMinimum;
    public Float axisMaximum;
    public float granularity;

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
