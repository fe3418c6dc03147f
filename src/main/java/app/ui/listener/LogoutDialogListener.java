/*
 * On confirm, marks the user as logged out in AppConfig, stores the token "0" in preferences,
 * opens LoginActivity and finishes the hosting activity. On cancel it only closes the dialog.
 */
package app.ui.listener;

import android.content.Intent;

import app.config.AppConfig;
import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.LoginActivity;

public class LogoutDialogListener implements ConfirmDialog.ButtonListener {
    public final MeFragment fragment;
    public final ConfirmDialog dialog;

    public LogoutDialogListener(MeFragment fragment, ConfirmDialog confirmDialog) {
        this.fragment = fragment;
        this.dialog = confirmDialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        AppConfig.getInstance().loggedIn = false;
        fragment.userInfo.savePreference(fragment.getActivity(), "token", "0");

        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        fragment.startActivity(intent);
        // Finishing the activity removes it from the back stack, so pressing Back on the login
        // screen does not return here.
        fragment.getActivity().finish();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
