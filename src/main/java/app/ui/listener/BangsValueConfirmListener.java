/*
 * Applies a value typed in the Bangs input dialog. It closes the dialog and the keyboard, shows
 * the text in valueText, and, when either link is up and commandEnabled is set, sends
 * "THCF<value>;" before calling updateState(false). With both links down, it resets the display to
 * "0", shows a Bluetooth or Wi-Fi disconnect toast according to bluetoothMode, and returns without
 * updating state.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

public class BangsValueConfirmListener implements View.OnClickListener {

    public final BangsActivity activity;
    public final EditText input;

    public BangsValueConfirmListener(BangsActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
        activity.tipHelper.hideKeyboard();

        String content = StringUtils.getText(input);
        // Empty input just closes the dialog and keyboard; valueText keeps its old value.
        if (content != null && content.length() > 0) {
            activity.valueText.setText(content);

            if (activity == null) {
                throw null;
            }

            if (AppConfig.getInstance() == null) {
                throw null;
            }
            if (!AppConfig.bleConnected) {
                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // Reached only when both links are down; the typed value is replaced on screen by
                // "0" because it cannot be sent.
                if (!AppConfig.wifiConnected) {
                    //手机当前与设备为断开连接状态
                    activity.valueText.setText("0");
                    if (StringUtils.getText(activity.valueText) == null) {
                        throw null;
                    }

                    if (AppConfig.useBluetooth) {
                        activity.tipHelper.showToast(activity.getString(R.string.tip_ble_disconnect));
                    } else {
                        activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_disconnect));
                    }
                    return;
                }
            }
            // When commandEnabled is false, nothing is sent, but updateState(false) still runs.
            if (activity.commandEnabled) {
                // Example: content "3.5" produces the command "THCF3.5;".
                String s = StringUtils.concat("THCF", content, ";");
                activity.tipHelper.runTask(s);
            }
            activity.updateState(false);
        }
    }
}
