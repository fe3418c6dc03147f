/*
 * Handles the input dialog's confirm button: it dismisses the dialog, resets the activity's input
 * state and ignores an empty entry. With neither BLE nor Wi-Fi connected, it puts "0" back in the
 * field and shows a disconnect tip. When connected and the activity is editing force, it stores
 * the value in the force slot for the current tool type, sends it to the device and persists it.
 * setBusy(false) is reached only on the connected path.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.config.AppConfig;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

/**
 * 输入对话框确认按钮监听器
 */
public class FilmCuttingInputListener implements View.OnClickListener {

    private final OtherFilmCuttingActivity activity;
    private final EditText text;

    public FilmCuttingInputListener(OtherFilmCuttingActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        // 关闭对话框
        activity.inputDialog.dismiss();

        activity.hideSoftInput();

        // 获取输入的文本
        String val = StringUtils.getText(text);

        // Returns before touching the field, so a blank entry leaves the input text and busy state
        // as they were.
        if (val == null || val.length() <= 0) {
            return;
        }

        activity.inputText.setText(val);

        // 未连接设备时提示并复位输入
        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
            activity.inputText.setText("0");
            StringUtils.moveCursorToEnd(activity.inputText);
            // The tip shown depends on the useBle setting, not on which link dropped; both
            // branches return before setBusy(false).
            if (AppConfig.getInstance().useBluetooth) {
                activity.tipHelper.showToast(activity.getString(R.string.tip_ble_disconnect));
                return;
            }
            activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_disconnect));
            return;
        }

        // 按刀具类型保存压力值并发送指令
        if (activity.editingForce) {
            // Tool types 1 and 4 share forceA, type 2 uses forceB and type 3 uses forceC; any
            // other type saves and sends nothing.
            if (AppConfig.getInstance().cutType == 1 || AppConfig.getInstance().cutType == 4) {
                AppConfig.getInstance().aForce = val;
                activity.inputText.setText(AppConfig.getInstance().aForce);
                StringBuilder builder = StringUtils.newBuilder(activity.inputText, "THCF");
                // The command is built from the THCF prefix, the stored value and a trailing
                // semicolon, then sent and saved under the key for that slot.
                String command = StringUtils.concat(builder, AppConfig.getInstance().aForce, ";");
                activity.tipHelper.runTask(command);
                activity.tipHelper.savePreference(activity.context, "a_force", AppConfig.getInstance().aForce);
            } else if (AppConfig.getInstance().cutType == 2) {
                AppConfig.getInstance().bForce = val;
                activity.inputText.setText(AppConfig.getInstance().bForce);
                StringBuilder builder = StringUtils.newBuilder(activity.inputText, "THCF");
                String command = StringUtils.concat(builder, AppConfig.getInstance().bForce, ";");
                activity.tipHelper.runTask(command);
                activity.tipHelper.savePreference(activity.context, "b_force", AppConfig.getInstance().bForce);
            } else if (AppConfig.getInstance().cutType == 3) {
                AppConfig.getInstance().cForce = val;
                activity.inputText.setText(AppConfig.getInstance().cForce);
                StringBuilder builder = StringUtils.newBuilder(activity.inputText, "THCF");
                String command = StringUtils.concat(builder, AppConfig.getInstance().cForce, ";");
                activity.tipHelper.runTask(command);
                activity.tipHelper.savePreference(activity.context, "c_force", AppConfig.getInstance().cForce);
            }
        }

        activity.setBusy(false);
    }
}
