/*
 * On click, closes the given input dialog and hides the soft keyboard through the activity's input
 * helper, without reading anything typed in the dialog.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RoundedRectangleThicknessDismissListener implements View.OnClickListener {
    private final RoundedRectangleActivity activity;
    private final InputDialog dialog;

    public RoundedRectangleThicknessDismissListener(RoundedRectangleActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
    }
}
