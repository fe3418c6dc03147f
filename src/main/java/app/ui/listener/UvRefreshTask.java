/*
 * Timer task that stops the activity's timer and posts message 12 to the activity's handler, so
 * the follow-up work runs on the handler's thread.
 */
package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.CustomPicUvActivity;

import java.util.TimerTask;

public class UvRefreshTask extends TimerTask {
    public final CustomPicUvActivity activity;

    public UvRefreshTask(CustomPicUvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cancelling from inside the task lets this run finish but stops any further runs.
        this.activity.timer.cancel();
        this.activity.timer.purge();
        Message message = this.activity.handler.obtainMessage();
        message.what = 12;
        this.activity.handler.sendMessage(message);
    }
}
