/*
 * Close handler for a popup on the UV picture screen. It dismisses the popup, then hides the soft
 * keyboard through the activity's tip helper.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PopupDialog;

import com.ixderex.phonecut_t.CustomPicUvActivity;

public class UvDismissListener implements View.OnClickListener {
    public final CustomPicUvActivity activity;
    public final PopupDialog dialog;

    public UvDismissListener(CustomPicUvActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
    }
}
