package app.ui.listener;

import android.view.View;

import app.util.DateUtils;

import app.dialog.PrivacyDialog;

import com.ixderex.phonecut_t.LoginActivity;

public class LoginSaveListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final PrivacyDialog dialog;

    public LoginSaveListener(LoginActivity activity, PrivacyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        
        // Passes the timestamp and true for privacyKey to DateUtils.putPreference. Unlike the exit listener, this
        // leaves the activity open.
        DateUtils.putPreference(activity, activity.versionKey, Long.valueOf(activity.lastCheckTime));
        DateUtils.putPreference(activity, activity.privacyKey, Boolean.valueOf(true));
    }
}
