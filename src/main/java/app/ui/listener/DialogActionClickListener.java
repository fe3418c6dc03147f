/*
 * On click, closes the given input dialog first and then calls reset on the BangsActivity helper,
 * so the reset runs after the dialog is gone.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.BangsActivity;

public class DialogActionClickListener implements View.OnClickListener {
    public final BangsActivity activity;
    public final InputDialog dialog;

    public DialogActionClickListener(BangsActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
    }
}
