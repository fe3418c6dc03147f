package app.picker;

import android.view.View;

/**
 * Finish of the date picker: hands the wheels' date to the listener and closes the picker. The
 * year wheel starts at 1900; the day is kept within the chosen month.
 */
public class PickerFinishListener implements View.OnClickListener {
    public final PickerDialog.Builder builder;
    public final PickerDialog dialog;

    public PickerFinishListener(PickerDialog.Builder builder, PickerDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PickerDialog.Params params = builder.params;
        int year = 1900 + params.loopYear.getSelectedItem();
        int month = params.loopMonth.getSelectedItem() + 1;
        int day = Math.min(params.loopDay.getSelectedItem() + 1, PickerDialog.Builder.daysInMonth(year, month));
        if (params.listener != null) {
            params.listener.getTime(year, month, day);
        }
        dialog.dismiss();
    }
}
