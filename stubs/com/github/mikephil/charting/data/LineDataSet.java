/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (the chart library is
 * not served here). The points of one line and how it is drawn. Public fields are the state the
 * stand-in LineChart reads.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public int valueTextColor = Color.BLACK;
    public float lineWidth = 1f;
    public int circleColor = Color.rgb(140, 234, 255);
    public float circleRadius = 4f;
    /**
     * Draw each point's value above it.
     */
    public boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /**
     * Width in dp.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /**
     * Radius in dp.
     */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }
}
