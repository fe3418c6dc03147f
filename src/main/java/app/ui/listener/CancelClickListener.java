/*
 * Closes the activity's input dialog and resets inputValue to 0.00, so a cancelled entry leaves
 * zero rather than the previous value.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class CancelClickListener implements android.view.View.OnClickListener {
    public final OtherFilmCuttingActivity activity;

    public CancelClickListener(OtherFilmCuttingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
        activity.inputValue = 0.00;
    }
}
