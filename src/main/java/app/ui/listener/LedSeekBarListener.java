/*
 * Updates the blue value of activity from a seek bar and, when the user lets go, sends a SETRGB
 * command with the current red, green and blue values through activity.commandSender. Each
 * callback returns at once unless Bluetooth or Wi-Fi is flagged connected in AppConfig, and each
 * defers its work by 50 ms.
 */
package app.ui.listener;

import android.os.Handler;
import android.widget.SeekBar;

import app.config.AppConfig;

import com.ixderex.phonecut_t.LedControlActivity;

public class LedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final LedControlActivity activity;

    public LedSeekBarListener(LedControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While both links are down, drags are ignored, so blueLevel, blueValue and blueText keep
        // their old values.
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }
        // new Handler() binds to the looper of the thread delivering the callback; progress is
        // captured as it was at this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.blueLevel=progress;
                activity.blueValue = String.valueOf(activity.blueLevel);
                activity.blueText.setText("B：" + activity.blueValue);
            }
        }, 50);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both callbacks delay by the same 50 ms on the same looper, so the last progress
                // update runs first and blueValue is current. The result reads, for example,
                // SETRGB:255,0,128;
                String hexCommand = "SETRGB:" + activity.redValue + "," + activity.greenValue + "," + activity.blueValue + ";";
                activity.commandSender.runTask(hexCommand);
            }
        }, 50);
    }
}
