/*
 * Confirm handler for the tearing-foil value dialog. Non-empty input is shown in the activity's
 * value text. Without a Bluetooth or Wi-Fi link, the value is reset to 0 and a disconnect toast
 * appears. With a link and sending enabled, the current AppConfig cut type picks which force
 * setting (a, b or c) stores the text; that value is sent to the device as a THCF command and
 * saved to preferences, and input is then finished.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

/**
 * 撕膜手动输入值的监听器
 * 接收弹窗中输入的参数值，根据类型发送到设备并保存
 */
public class TearingFoilInputListener implements View.OnClickListener {

    private final TearingFoilCuttingActivity activity;
    private final EditText inputField;

    public TearingFoilInputListener(TearingFoilCuttingActivity activity, EditText valueText) {
        this.activity = activity;
        this.inputField = valueText;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // The keyboard is hidden before the text is read, and this happens even when the text is
        // empty.
        activity.hideKeyboard();
        String text = StringUtils.getText(inputField);
        if (text != null && text.length() > 0) {
            activity.valueText.setText(text);
            if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
                activity.valueText.setText("0");
                StringUtils.moveCursorToEnd(activity.valueText);
                String disconnectTip;
                if (AppConfig.getInstance().useBluetooth) {
                    disconnectTip = activity.getString(R.string.tip_ble_disconnect);
                } else {
                    disconnectTip = activity.getString(R.string.tip_wifi_disconnect);
                }
                activity.tipHelper.showToast(disconnectTip);
            } else {
                if (activity.isSending) {
                    // Cut types 1 and 4 share the a_force setting. Any cut type outside 1 to 4
                    // stores and sends nothing, but input is still finished below.
                    if (AppConfig.getInstance().cutType == 1 || AppConfig.getInstance().cutType == 4) {
                        AppConfig.getInstance().aForce = text;
                        activity.valueText.setText(AppConfig.getInstance().aForce);
                        // Each branch builds a command of the same shape from the value view with
                        // the THCF prefix, the stored force and ";". Only the force field and the
                        // preference key differ between branches.
                        String command = StringUtils.concat(StringUtils.newBuilder(activity.valueText, "THCF"), AppConfig.getInstance().aForce, ";");
                        activity.tipHelper.runTask(command);
                        activity.tipHelper.savePreference(activity.context, "a_force", AppConfig.getInstance().aForce);
                    } else if (AppConfig.getInstance().cutType == 2) {
                        AppConfig.getInstance().bForce = text;
                        activity.valueText.setText(AppConfig.getInstance().bForce);
                        String command = StringUtils.concat(StringUtils.newBuilder(activity.valueText, "THCF"), AppConfig.getInstance().bForce, ";");
                        activity.tipHelper.runTask(command);
                        activity.tipHelper.savePreference(activity.context, "b_force", AppConfig.getInstance().bForce);
                    } else if (AppConfig.getInstance().cutType == 3) {
                        AppConfig.getInstance().cForce = text;
                        activity.valueText.setText(AppConfig.getInstance().cForce);
                        String command = StringUtils.concat(StringUtils.newBuilder(activity.valueText, "THCF"), AppConfig.getInstance().cForce, ";");
                        activity.tipHelper.runTask(command);
                        activity.tipHelper.savePreference(activity.context, "c_force", AppConfig.getInstance().cForce);
                    }
                }
                // Reached whenever a link is present, whether or not isSending is set, so
                // finishing input does not depend on a value being sent.
                activity.finishInput(false);
            }
        }
    }
}
