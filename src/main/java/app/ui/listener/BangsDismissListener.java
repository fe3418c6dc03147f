/*
 * Closes the save dialog held by the given activity on click, and does nothing if that dialog is
 * absent or already hidden.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsDismissListener implements View.OnClickListener {
    public final BangsActivity activity;

    public BangsDismissListener(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.saveDialog != null && this.activity.saveDialog.isShowing()) {
            this.activity.saveDialog.dismiss();
        }
    }
}
