/*
 * Cancel handler for the drop-shape thickness input dialog: it dismisses the dialog and hides the
 * soft keyboard through the activity's tipHelper, without reading any typed value.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.DropShapeActivity;

public class DropShapeThicknessCancelListener implements View.OnClickListener {
    public final DropShapeActivity activity;
    public final InputDialog dialog;

    public DropShapeThicknessCancelListener(DropShapeActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
    }
}
