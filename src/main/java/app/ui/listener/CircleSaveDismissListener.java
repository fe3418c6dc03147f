/*
 * Click listener that closes the circle save dialog without saving, doing nothing when the dialog
 * is missing or already hidden.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleSaveDismissListener implements View.OnClickListener {

    public final CircleActivity activity;

    public CircleSaveDismissListener(CircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
    }
}
