/*
 * On click, builds a ConfirmDialog with the logout message and the tip title from the fragment's
 * resources, hands its buttons to a LogoutDialogListener that holds both the fragment and the
 * dialog, and shows it.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.R;

public class LogoutClickListener implements View.OnClickListener {

    public final MeFragment fragment;

    public LogoutClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
        dialog.message = fragment.getString(R.string.tip_log_out);
        dialog.title = fragment.getString(R.string.tip);

        // The listener is given the dialog itself so it can close it when a button is pressed.
        dialog.listener = new LogoutDialogListener(fragment, dialog);
        dialog.show();
    }
}
