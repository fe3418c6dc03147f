/*
 * Bottom-sheet date picker (year / month / day wheels) of the statistics tab. The caller
 * (RecordRangeFragment.showDatePicker) fills a Builder, inflates layout_picker_date, wires the
 * wheels and buttons and stores the wheels in builder.params.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;

import com.ixderex.date.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PickerDialog extends Dialog {

    public PickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Gets the chosen date as calendar values (month and day 1-based).
     */
    public interface Listener {
        void getTime(Integer year, Integer month, Integer day);
    }

    public static class Params {
        public Listener listener;
        public boolean shadow = true;
        public boolean canCancel = true;
        public LoopView loopYear;
        public LoopView loopMonth;
        public LoopView loopDay;
    }

    public static class Builder {
        public Context context;
        public Params params = new Params();
        public int currentYear;
        public Integer startYear;
        public Integer startMonth;
        public Integer yearIndex;
        public Integer monthIndex;
        public Integer dayIndex;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * "start" .. "start+count-1" as strings, e.g. (1, 12) gives the months.
         */
        public static List<String> numberList(int start, int count) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(String.valueOf(start + i));
            }
            return list;
        }

        /**
         * Days of the month (1-based), leap years included.
         */
        public static int daysInMonth(int year, int month) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, 1);
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }
}
