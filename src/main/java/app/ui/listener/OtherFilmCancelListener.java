/*
 * Cancel handler for an input dialog on the other-film cutting screen. It dismisses the dialog it
 * was given and hides the soft keyboard through the activity's tipHelper.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class OtherFilmCancelListener implements View.OnClickListener {
    public final OtherFilmCuttingActivity activity;
    public final InputDialog dialog;

    public OtherFilmCancelListener(OtherFilmCuttingActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
    }
}
