/*
 * Runnable meant for a background thread: it sleeps 3000 ms or 1800 ms, chosen by longDelay, then
 * posts message 8 to the about screen's handler.
 */
package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.AboutActivity;

public class SplashDelayTask implements Runnable {
    private final AboutActivity activity;
    private final boolean longDelay;

    public SplashDelayTask(AboutActivity activity, boolean longDelay) {
        this.activity = activity;
        this.longDelay = longDelay;
    }

    @Override
    public void run() {
        try {
            if (longDelay) {
                Thread.sleep(3000);
            } else {
                Thread.sleep(1800);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message message = this.activity.handler.obtainMessage();
        message.what = 8;
        this.activity.handler.sendMessage(message);
    }
}
