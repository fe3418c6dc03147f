package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.SearchBleActivity;

/**
 * Connect-timeout thread of the Bluetooth screen, started once the link is up. It leaves the query
 * chain (GETVER, GETVF, GETPSC, USERID, GETHOMEDIST) 3 s to finish, then posts message 8, which
 * closes the screen.
 */
public class ConnectRunnable implements Runnable {
    public final SearchBleActivity activity;

    public ConnectRunnable(SearchBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = 8;
        activity.handler.sendMessage(message);
    }
}
