/*
 * Button handler for a ConfirmDialog in TearingFoilCuttingActivity: cancel only closes the dialog,
 * while confirm closes it and sends the GETVER; command through tipHelper unless timeoutTimer is
 * busy.
 */
package app.ui.listener;

import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

public class VersionCheckCallback implements ConfirmDialog.ButtonListener {
    public final TearingFoilCuttingActivity activity;
    public final ConfirmDialog dialog;

    public VersionCheckCallback(TearingFoilCuttingActivity activity,ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        // setBusyFor(5000L) follows each send; while busy is true, confirming shows the
        // show_state80 toast instead of sending again.
        if (!activity.timeoutTimer.busy) {
            activity.tipHelper.runTask("GETVER;");
            activity.timeoutTimer.setBusyFor(5000L);
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.show_state80));
        }
    }
}
