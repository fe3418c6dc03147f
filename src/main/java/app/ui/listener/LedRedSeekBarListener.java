/*
 * Tracks the red slider of the LED screen while BLE or Wi-Fi is connected. Each progress change
 * stores redLevel and redValue and updates the "R：" label after 50 ms. Releasing the slider sends
 * one SETRGB command with all three colour strings.
 */
package app.ui.listener;

import android.os.Handler;
import android.widget.SeekBar;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.LedControlActivity;

public class LedRedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final LedControlActivity activity;

	public LedRedSeekBarListener(LedControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
		// If no link is up, moving the slider changes neither redValue nor its label, and
		// releasing it sends nothing.
		if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
			return;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.redValue = String.valueOf(activity.redLevel = progress);
				StringUtils.setText(
						StringUtils.builder("R："),
						activity.redValue,
						activity.redText);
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
		// Both posts share the 50 ms delay, so the final red value is stored before this send; red
		// 120, green 0 and blue 255 give "SETRGB:120,0,255;".
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.commandSender.runTask(StringUtils.concat(
						StringUtils.builder("SETRGB:")
								.append(activity.redValue).append(",")
								.append(activity.greenValue).append(","),
						activity.blueValue, ";"));
			}
		}, 50);
	}
}
