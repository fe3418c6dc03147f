/*
 * Hands the fixed command string to activity.utils.runTask on whichever thread executes this
 * Runnable, keeping no state but the activity.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.ScaleSetActivity;

/**
 * Runnable that sends the GETSXY; command.
 */
public class PositionRequestTask implements Runnable {

    public final ScaleSetActivity activity;

    public PositionRequestTask(ScaleSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.utils.runTask("GETSXY;");
    }
}
