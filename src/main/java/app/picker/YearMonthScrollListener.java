package app.picker;

import com.ixderex.date.LoopView;

/**
 * Year or month wheel settled: the day wheel gets the days of that month (leap years included)
 * and keeps its day, clamped to the month's last day.
 */
public class YearMonthScrollListener implements LoopView.LoopScrollListener {
    public final PickerDialog.Builder builder;
    public final LoopView loopYear;
    public final LoopView loopMonth;
    public final LoopView loopDay;

    public YearMonthScrollListener(PickerDialog.Builder builder, LoopView loopYear, LoopView loopMonth, LoopView loopDay) {
        this.builder = builder;
        this.loopYear = loopYear;
        this.loopMonth = loopMonth;
        this.loopDay = loopDay;
    }

    @Override
    public void onItemSelect(int index) {
        int year = 1900 + loopYear.getSelectedItem();
        int month = loopMonth.getSelectedItem() + 1;
        int days = PickerDialog.Builder.daysInMonth(year, month);
        int day = loopDay.getSelectedItem();
        loopDay.setArrayList(PickerDialog.Builder.numberList(1, days));
        loopDay.setCurrentItem(Math.min(day, days - 1));
    }
}
