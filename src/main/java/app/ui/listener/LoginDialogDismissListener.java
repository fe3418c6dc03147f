/*
 * A click listener that dismisses the login activity's server dialog. It reads the field on each
 * click and does nothing when the dialog is null or not showing.
 */
package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import com.ixderex.phonecut_t.LoginActivity;

public class LoginDialogDismissListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginDialogDismissListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = this.activity.serverDialog;
        if (dialog != null && dialog.isShowing()) {
            this.activity.serverDialog.dismiss();
        }
    }
}
