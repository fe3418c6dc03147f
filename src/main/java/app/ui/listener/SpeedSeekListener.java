/*
 * Seek bar listener that turns progress into a cutting speed and sends it as a THCV command when
 * the user releases the bar. Nothing happens while neither Wi-Fi nor BLE is connected according to
 * AppConfig. The ready flag on SettingsFragment is shared state that alternates how the command is
 * sent.
 */
package app.ui.listener;

import android.os.Handler;
import android.widget.SeekBar;

import app.config.AppConfig;

import com.ixderex.phonecut_t.R;

public class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsFragment speedPanel;
    public SpeedSeekListener(SettingsFragment settingsFragment) {
        speedPanel = settingsFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!AppConfig.getInstance().wifiConnected && !AppConfig.getInstance().bleConnected){
            return;
        }
        // Speed is progress times ten, so progress 5 gives 50; it is stored on the fragment and in
        // AppConfig.speedValue and shown in speedText.
        speedPanel.speed=progress*10;
        AppConfig.getInstance().speedValue=String.valueOf(speedPanel.speed);
        speedPanel.speedText.setText(new StringBuilder().append(speedPanel.getString(R.string.speed)).append(AppConfig.getInstance().speedValue).toString());

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(!AppConfig.getInstance().wifiConnected && !AppConfig.getInstance().bleConnected){
            speedPanel.commandSender.showToast(speedPanel.getString(R.string.tip_wifi_disconnect));
            return;
        }
        // A zero speed is never sent. When ready is true, the command (for example THCV50;) goes
        // out after a one-second delay and ready turns false. Otherwise it is sent at once and
        // ready turns true, so successive releases alternate between delayed and immediate sends.
        if(speedPanel.speed!=0){
            if (speedPanel.ready) {
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        speedPanel.commandSender.runTask(new StringBuilder().append("THCV").append(String.valueOf(speedPanel.speed)).append(";").toString());
                    }

                }, 1000L);
                speedPanel.ready = false;
            } else {
                String command= new StringBuilder().append("THCV").append(String.valueOf(speedPanel.speed)).append(";").toString();
                speedPanel.commandSender.runTask(command);
                speedPanel.ready = true;
            }
        }else {
            speedPanel.commandSender.showToast(speedPanel.getString(R.string.tip_speed_no_set_to_0));
        }

    }
}
