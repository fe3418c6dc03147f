/*
 * Click handler that closes the drop-shape activity's dialog. The null and isShowing checks make a
 * click with no dialog, or a repeated click, do nothing.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.DropShapeActivity;

public class DropShapeDismissListener implements View.OnClickListener {
    public final DropShapeActivity activity;

    public DropShapeDismissListener(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.saveDialog != null && this.activity.saveDialog.isShowing()) {
            this.activity.saveDialog.dismiss();
        }

    }
}
