/*
 * Handles the confirm button of the trapezoid input dialog. It hides the dialog and keyboard and
 * puts the typed value into valueEdit. If a link is up it may send the value as a command and
 * refreshes the view; otherwise it resets the field to "0" and shows a tip.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TrapezoidActivity;

public class TrapezoidInputConfirmListener implements View.OnClickListener {
    public final TrapezoidActivity activity;
    public final EditText input;

    public TrapezoidInputConfirmListener(TrapezoidActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        this.activity.inputDialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(this.input);
        // Nothing beyond closing the dialog happens for null or empty text.
        if (text != null && text.length() > 0) {
            this.activity.valueEdit.setText(text);
            // When disconnected, the typed text is overwritten straight away with "0" and the
            // cursor moved to its end. The tip depends on bleMode.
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
                    // Input 30 gives THCF30; and the command is sent only if autoSend is on, while
                    // updateView(false) runs either way.
                    String gcode = StringUtils.concat("THCF", text, ";");
                    this.activity.tipHelper.runTask(gcode);
                }

                this.activity.updateView(false);
            }
        }
    }
}
