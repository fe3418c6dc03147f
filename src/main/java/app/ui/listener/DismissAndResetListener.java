/*
 * Cancel action of the tearing-foil input dialog: it closes the dialog and resets the activity's
 * cutValue to 0, discarding any earlier entry.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

public class DismissAndResetListener implements View.OnClickListener {
    private final TearingFoilCuttingActivity activity;

    public DismissAndResetListener(TearingFoilCuttingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.inputDialog.dismiss();
        this.activity.cutValue = 0.0d;
    }
}
