/*
 * Click handler on HomeFragment that opens a ConfirmDialog with the tool-setting tip and title,
 * and sets a ConnectDialogListener holding the fragment and this same dialog as its listener.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.R;

public class ConfirmToolSettingListener implements View.OnClickListener{
    public final HomeFragment fragment;

    public ConfirmToolSettingListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // The dialog is built on whatever getActivity() returns when the click arrives.
        ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
        dialog.message = fragment.getString(R.string.confirm_tool_setting_tip);
        dialog.title = fragment.getString(R.string.tip);
        dialog.listener = new app.ui.listener.ConnectDialogListener(fragment,dialog);
        dialog.show();

    }
}
