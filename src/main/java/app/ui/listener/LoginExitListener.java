package app.ui.listener;

import android.view.View;

import b.b.a.m.f_2;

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
        // These are the same calls as the save listener but with false for agreeKey, and the
        // activity then finishes instead of staying open.
        f_2.a(activity, activity.timeKey, Long.valueOf(activity.timestamp));
        f_2.a(activity, activity.agreeKey, Boolean.valueOf(false));

        activity.finish();
    }
}
