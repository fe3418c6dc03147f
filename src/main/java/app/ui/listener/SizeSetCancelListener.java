/*
 * Cancel button handler for the size dialog. It closes the dialog and hides the keyboard through
 * the activity's toaster helper, saving nothing.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.SizeDialog;

import com.ixderex.phonecut_t.SizeSetActivity;

public class SizeSetCancelListener implements View.OnClickListener {
    public final SizeSetActivity activity;
    public final SizeDialog dialog;

    public SizeSetCancelListener(SizeSetActivity activity, SizeDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.toaster.hideKeyboard();
    }
}
