/*
 * Confirm handler for the version check dialog. Cancel only closes the dialog. Confirm closes it
 * and, unless versionTimer is already running, sends "GETVER;" and starts the timer for 5000 ms;
 * while the timer runs, it shows the show_state80 toast instead.
 */
package app.ui.listener;

import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

/**
 * 确认后发送获取版本指令
 */
public class VersionCheckConfirmListener implements ConfirmDialog.ButtonListener {

    public final OtherFilmCuttingActivity activity;
    public final ConfirmDialog dialog;

    public VersionCheckConfirmListener(OtherFilmCuttingActivity activity, ConfirmDialog dialog) {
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
        // The busy flag stops a second GETVER from being sent while the 5 s timer from an
        // earlier request is still counting.
        if (!activity.versionTimer.busy) {
            activity.tipHelper.runTask("GETVER;");
            activity.versionTimer.setBusyFor(5000L);
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.show_state80));
        }
    }
}
