package app.ui.listener;

import android.view.View;

import b.b.a.m.f_2;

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
        
        // Passes the timestamp and true for agreeKey to f_2.a. Unlike the exit listener, this
        // leaves the activity open.
        f_2.a(activity, activity.timeKey, Long.valueOf(activity.timestamp));
        f_2.a(activity, activity.agreeKey, Boolean.valueOf(true));
    }
}
