/*
 * Checks the password typed into a dialog on ParmSet2Activity against the expected value given at
 * construction. An exact match starts FactorySetActivity; any other text shows an
 * incorrect-password toast through commandHelper.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.FactorySetActivity;
import com.ixderex.phonecut_t.ParmSet2Activity;
import com.ixderex.phonecut_t.R;

public class FactoryPasswordCheckListener implements View.OnClickListener {
    public final ParmSet2Activity activity;
    public final PasswordDialog dialog;
    public final EditText passwordInput;
    public final String expectedPassword;

    public FactoryPasswordCheckListener(ParmSet2Activity activity, PasswordDialog dialog, EditText passwordInput, String expectedPassword) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordInput = passwordInput;
        this.expectedPassword = expectedPassword;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The dialog closes before the check, so a wrong entry needs the dialog reopened.
        this.dialog.dismiss();
        // String.equals is exact and case-sensitive on whatever StringUtils.getText returns.
        if (StringUtils.getText(this.passwordInput).equals(this.expectedPassword)) {
            Intent intent = new Intent(this.activity, FactorySetActivity.class);
            this.activity.startActivity(intent);
        } else {
            ParmSet2Activity parmSet2Activity = this.activity;
            parmSet2Activity.commandHelper.showToast(parmSet2Activity.getString(R.string.error_incorrect_pass));
        }
    }
}
