/*
 * Click handler for the password dialog that checks the typed text against the password given at
 * construction. On a match it opens HoleSiteAdjustActivity; otherwise it shows an
 * incorrect-password toast through the activity's tipHelper.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;

import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.HoleSiteAdjustActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

public class PasswordCheckListener implements View.OnClickListener {
    public final OtherFilmCuttingActivity activity;
    public final PasswordDialog dialog;
    public final EditText passwordField;
    public final String password;

    public PasswordCheckListener(OtherFilmCuttingActivity activity, PasswordDialog dialog, EditText passwordField, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordField = passwordField;
        this.password = password;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the check, so a wrong entry also closes it.
        dialog.dismiss();
        String input = StringUtils.getText(passwordField);
        // String.equals is exact and case-sensitive, so 'abc' does not match 'ABC'.
        if (input.equals(password)) {
            activity.startActivity(new Intent(activity, HoleSiteAdjustActivity.class));
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.error_incorrect_pass));
        }
    }
}
