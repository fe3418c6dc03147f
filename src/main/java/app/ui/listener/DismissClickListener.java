/*
 * Click listener that only dismisses the given PasswordDialog; the activity passed to the
 * constructor is not stored or used.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class DismissClickListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public DismissClickListener(OtherFilmCuttingActivity activity, PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
