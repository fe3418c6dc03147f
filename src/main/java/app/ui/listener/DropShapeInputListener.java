/*
 * Confirm handler for the drop-shape value dialog. It closes the dialog and keyboard and copies
 * non-empty input into the activity's value text. When a Bluetooth or Wi-Fi link is up, it sends
 * the value as a THCF command if sending is enabled, then ends input. Otherwise it resets the
 * value to 0 and shows a disconnect toast for the active link type. Empty input only closes the
 * dialog.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

/**
 * 水滴轮廓参数输入确认监听器
 */
public class DropShapeInputListener implements View.OnClickListener {

    private final DropShapeActivity activity;
    private final EditText inputField;

    public DropShapeInputListener(DropShapeActivity activity,
                                   EditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(inputField);

        if (text != null && text.length() > 0) {
            activity.valueText.setText(text);
            if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                if (activity.sendEnabled) {
                    // The command is built from the "THCF" prefix, the typed text and a closing
                    // ";".
                    String command = StringUtils.concat("THCF", text, ";");
                    activity.tipHelper.runTask(command);
                }
                // finishInput runs whenever a link is up, whether or not a command was sent.
                activity.finishInput(false);
            } else {
                activity.valueText.setText("0");
                StringUtils.moveCursorToEnd(activity.valueText);
                String disconnectTip;
                if (AppConfig.getInstance().useBluetooth) {
                    disconnectTip = activity.getString(R.string.tip_ble_disconnect);
                } else {
                    disconnectTip = activity.getString(R.string.tip_wifi_disconnect);
                }
                activity.tipHelper.showToast(disconnectTip);
            }
        }
    }
}
