/*
 * Cancel handler for a popup on the picture screen. It closes the popup and then hides the soft
 * keyboard through the activity's tip helper, saving nothing.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PopupDialog;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

public class CustomPicCancelListener implements View.OnClickListener {
    public final CustomPicCanonActivity activity;
    public final PopupDialog dialog;

    public CustomPicCancelListener(CustomPicCanonActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
    }
}
