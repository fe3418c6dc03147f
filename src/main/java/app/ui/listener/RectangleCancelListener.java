/*
 * Closes the given input dialog on the rectangle screen and hides the soft keyboard via tipHelper;
 * nothing typed into the dialog is read.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.RectangleActivity;

public class RectangleCancelListener implements View.OnClickListener {
    public final RectangleActivity activity;
    public final InputDialog dialog;

    public RectangleCancelListener(RectangleActivity activity, InputDialog multipleInputDialog) {
        this.activity = activity;
        this.dialog = multipleInputDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
    }
}
