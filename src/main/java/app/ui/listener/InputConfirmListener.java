/*
 * Handles the confirm button of the rectangle screen's input dialog. It closes the dialog and
 * keyboard and copies the typed value into valueEdit. It then either sends the value to the
 * connected device or resets the field to "0" and shows a disconnect tip.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.RectangleActivity;

public class InputConfirmListener implements View.OnClickListener {
    public final RectangleActivity activity;
    public final EditText input;

    public InputConfirmListener(RectangleActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        this.activity.inputDialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(this.input);
        // Null or empty input leaves valueEdit unchanged; only the dialog and keyboard are closed.
        if (text != null && text.length() > 0) {
            this.activity.valueEdit.setText(text);
            // With neither Bluetooth nor Wi-Fi connected, the value just written is replaced by
            // "0" and the tip matches the current bleMode.
            if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
                this.activity.valueEdit.setText("0");
                StringUtils.moveCursorToEnd(this.activity.valueEdit);
                if (AppConfig.getInstance().useBluetooth) {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_ble_disconnect));
                } else {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_wifi_disconnect));
                }

            } else {
                if (this.activity.autoSend) {
                    // Typing 12.5 builds the command THCF12.5; and it is sent only when autoSend
                    // is on.
                    String gcode = StringUtils.concat("THCF", text, ";");
                    this.activity.tipHelper.runTask(gcode);
                }

                this.activity.updateView(false);
            }

        }

    }
}
