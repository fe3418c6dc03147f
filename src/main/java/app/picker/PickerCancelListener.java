package app.picker;

import android.view.View;

/**
 * Cancel of the date picker: closes it without a date.
 */
public class PickerCancelListener implements View.OnClickListener {
    public final PickerDialog.Builder builder;
    public final PickerDialog dialog;

    public PickerCancelListener(PickerDialog.Builder builder, PickerDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
