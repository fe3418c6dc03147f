/*
 * Click listener that closes the circle save dialog without saving, doing nothing when the dialog
 * is missing or already hidden.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleDismissListener2 implements View.OnClickListener {

    public final CircleActivity activity;

    public CircleDismissListener2(CircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
    }
}
