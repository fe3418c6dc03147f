/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (the chart library is
 * not served here). Public fields are the state the stand-in LineChart reads.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    public IndexAxisValueFormatter valueFormatter;
    /**
     * null: labels above the chart (the library's default position is the top).
     */
    public XAxisPosition position;
    public float granularity = 1f;
    public int labelCount = 6;
    /**
     * Label text size in dp.
     */
    public float textSize = 10f;

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }
}
