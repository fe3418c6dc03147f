/*
 * Close handler for TrapezoidActivity's dialog: a click dismisses activity.saveDialog only when it
 * exists and is showing, so a missing or already closed dialog is ignored.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.TrapezoidActivity;

public class TrapezoidDialogDismissListener implements View.OnClickListener {
    public final TrapezoidActivity activity;

    public TrapezoidDialogDismissListener(TrapezoidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
    }
}
