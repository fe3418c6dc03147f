/*
 * One-shot timer task. On the Timer thread it cancels and purges the activity's timer so no
 * further runs fire, then posts message code 12 to the activity's handler.
 */
package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;

import java.util.TimerTask;

public class PrintServerTimerTask extends TimerTask {
    public final CustomPicPrintServerActivity activity;

    public PrintServerTimerTask(CustomPicPrintServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.timer.cancel();
        this.activity.timer.purge();
        Message message = this.activity.handler.obtainMessage();
        message.what = 12;
        this.activity.handler.sendMessage(message);
    }
}
