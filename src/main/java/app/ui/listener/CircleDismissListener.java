/*
 * Closes the given input dialog on the circle screen and hides the soft keyboard through the
 * activity's tipHelper; the typed value is not read.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleDismissListener implements View.OnClickListener {
    public final CircleActivity activity;

    public final InputDialog dialog;

    public CircleDismissListener(CircleActivity activity, InputDialog multipleInputDialog) {
        this.activity = activity;
        this.dialog = multipleInputDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
    }
}
