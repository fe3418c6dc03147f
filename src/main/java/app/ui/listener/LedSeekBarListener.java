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
        // Skipped only when both ledEnabled and seekEnabled are false.
        if (!AppConfig.getInstance().ledEnabled && !AppConfig.getInstance().seekEnabled) {
            return;
        }
        // The label updates 50 ms later with the progress captured at this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.blueProgress=progress;
                activity.blueText = String.valueOf(activity.blueProgress);
                activity.blueLabel.setText("B：" + activity.blueText);
            }
        }, 50);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AppConfig.getInstance().ledEnabled && !AppConfig.getInstance().seekEnabled) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both callbacks delay by the same 50 ms on the same looper, so the last progress
                // update runs first and blueText is current. The result reads, for example,
                // SETRGB:255,0,128;
                String hexCommand = "SETRGB:" + activity.redValue + "," + activity.greenValue + "," + activity.blueText + ";";
                activity.commandSender.send(hexCommand);
            }
        }, 50);
    }
}
