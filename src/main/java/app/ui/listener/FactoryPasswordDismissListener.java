/*
 * Cancel handler for the factory settings password dialog: a click only dismisses it, with no
 * check and no navigation.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.ParmSet2Activity;

public class FactoryPasswordDismissListener implements View.OnClickListener {
    public final PasswordDialog dialog;

    public FactoryPasswordDismissListener(ParmSet2Activity activity, PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
