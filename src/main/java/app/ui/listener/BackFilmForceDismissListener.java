/*
 * Click listener for an InputDialog button that first dismisses the dialog and then runs the
 * activity's confirmAction.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;

public class BackFilmForceDismissListener implements View.OnClickListener {
    public final BackFilmCuttingActivity activity;
    public final InputDialog dialog;

    public BackFilmForceDismissListener(BackFilmCuttingActivity backFilmCuttingActivity, InputDialog inputDialog) {
        activity = backFilmCuttingActivity;
        dialog = inputDialog;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.confirmAction.perform();
    }
}
