package app.ui.listener;

import app.print.job.CanonJobCallback;
import app.print.job.CanonPrintStatus;

import com.ixderex.phonecut_t.CustomPicCanonActivity;
import com.ixderex.phonecut_t.R;

import jp.co.canon.android.print.ij.sdk.CanonPrintJob;

/**
 * Canon SDK 打印作业回调监听器
 */
public class CanonPrintJobListener extends CanonJobCallback {
    
    public final CustomPicCanonActivity activity;
    
    public CanonPrintJobListener(CustomPicCanonActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCallback(CanonPrintJob printJob, CanonPrintStatus status) {
        // Acts only when printJob.isFinished() is true; otherwise the wait dialog and the send button are
        // left as they are.
        if (printJob.isFinished()) {
            // The wait dialog may be null or already closed.
            if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
                activity.waitDialog.cancel();
            }
            activity.findViewById(R.id.bt_send_file).setEnabled(true);
            // lastState is refreshed only in this branch.
            activity.lastState = activity.currentState();
        }
    }
}
