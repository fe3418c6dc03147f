/*
 * Dialog button handler that ignores which dialog and button fired it. It hands the click to the
 * static RoundedRectangleActivity.onConfirm for the activity it stores.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RoundedDialogOkListener implements DialogInterface.OnClickListener {
    public final RoundedRectangleActivity activity;

    public RoundedDialogOkListener(RoundedRectangleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RoundedRectangleActivity.clearPresets(this.activity);
    }
}
