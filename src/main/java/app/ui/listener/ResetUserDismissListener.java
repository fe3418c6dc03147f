/*
 * Closes the parameter screen's reset dialog and does nothing else, so any typed text is neither
 * stored nor sent.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.ParmSet2Activity;

public class ResetUserDismissListener implements View.OnClickListener {
    private final ParmSet2Activity activity;

    public ResetUserDismissListener(ParmSet2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.resetDialog.dismiss();
    }
}
