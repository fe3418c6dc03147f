/*
 * Cancel handler for the trapezoid input dialog. It dismisses the dialog and hides the keyboard,
 * leaving the thickness list unchanged.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.TrapezoidActivity;

public class TrapezoidCancelListener implements View.OnClickListener {
    public final TrapezoidActivity activity;
    public final InputDialog dialog;

    public TrapezoidCancelListener(TrapezoidActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
    }
}
