/*
 * Keeps the day wheel's settled index in the shared Builder, where it stays until another day is
 * chosen.
 */
package app.picker;

import com.ixderex.date.LoopView;

/**
 * Day wheel settled: the index is kept as the builder's day index.
 */
public class DayScrollListener implements LoopView.LoopScrollListener {
    public final PickerDialog.Builder builder;
    public final LoopView loopYear;
    public final LoopView loopMonth;
    public final LoopView loopDay;

    public DayScrollListener(PickerDialog.Builder builder, LoopView loopYear, LoopView loopMonth, LoopView loopDay) {
        this.builder = builder;
        this.loopYear = loopYear;
        this.loopMonth = loopMonth;
        this.loopDay = loopDay;
    }

    @Override
    public void onItemSelect(int index) {
        // The raw zero-based index is stored, e.g. 14 for day 15, with no check against the
        // month's length.
        builder.dayIndex = index;
    }
}
