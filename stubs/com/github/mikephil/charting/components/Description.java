/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart
 * library is not served here). No text is ever set on it, so the stand-in LineChart draws none.
 */
package com.github.mikephil.charting.components;

public class Description {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
