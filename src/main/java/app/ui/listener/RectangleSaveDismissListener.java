/*
 * Click listener that closes the rectangle save dialog without saving; the null and isShowing
 * checks make a click on a missing or already closed dialog do nothing.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.RectangleActivity;

public class RectangleSaveDismissListener implements View.OnClickListener {

    public final RectangleActivity activity;

    public RectangleSaveDismissListener(RectangleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
    }
}
