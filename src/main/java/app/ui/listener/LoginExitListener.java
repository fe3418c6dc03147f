package app.ui.listener;

import android.view.View;

import app.util.DateUtils;

import app.dialog.PrivacyDialog;

import com.ixderex.phonecut_t.LoginActivity;

public class LoginExitListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final PrivacyDialog dialog;

    public LoginExitListener(LoginActivity activity, PrivacyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // These are the same calls as the save listener but with false for privacyKey, and the
        // activity then finishes instead of staying open.
        DateUtils.putPreference(activity, activity.versionKey, Long.valueOf(activity.lastCheckTime));
        DateUtils.putPreference(activity, activity.privacyKey, Boolean.valueOf(false));

        activity.finish();
    }
}
