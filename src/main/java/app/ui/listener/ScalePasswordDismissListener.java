/*
 * Click handler that only dismisses the PasswordDialog it was built with; the ParmSet2Activity
 * argument is accepted but not stored.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.ParmSet2Activity;

public class ScalePasswordDismissListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public ScalePasswordDismissListener(ParmSet2Activity activity,PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
