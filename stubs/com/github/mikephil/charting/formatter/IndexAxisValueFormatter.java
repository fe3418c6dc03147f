/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IndexAxisValueFormatter (the
 * chart library is not served here): the label of an x value is the list entry at that index.
 */
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    /**
     * The label at round(value), or "" outside the list.
     */
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.size()) {
            return "";
        }
        return values.get(index);
    }
}
