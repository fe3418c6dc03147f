/*
 * Confirm handler for the circle page's numeric input dialog. It closes the dialog and keyboard
 * and shows the entered value. It then either resets the value to 0 with a disconnect tip, or
 * sends it to the device and redraws.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.CircleActivity;
import com.ixderex.phonecut_t.R;

/**
 * 数值输入确认监听器 (圆形)
 */
public class CircleValueConfirmListener implements View.OnClickListener {
    
    public final CircleActivity activity; // 主Activity引用
    public final EditText input; // 输入框引用
    
    public CircleValueConfirmListener(CircleActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }
    
    @Override
    public void onClick(View view) {
        // 关闭对话框
        activity.inputDialog.dismiss();
        // 通知输入完成
        activity.tipHelper.hideKeyboard();

        // 获取输入的数值
        String value = StringUtils.getText(input);
        // Empty input ends the click once the dialog is closed, and the shown value stays
        // unchanged.
        if (value != null && value.length() > 0) {
            // 设置视图控件显示值
            activity.valueText.setText(value);
            
            // 根据连接状态处理
            if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected) {
                // 断开连接状态
                activity.valueText.setText("0");
                
                // Both links are down here, so useBluetooth only picks which disconnect tip names
                // the transport.
                if (AppConfig.getInstance().useBluetooth) {
                    // 蓝牙连接提示
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_disconnect));
                } else {
                    // WiFi连接提示
                    activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_disconnect));
                }
            } else {
                // 连接正常
                if (activity.sendEnabled) {
                    // 发送参数到设备
                    String paramData = StringUtils.concat("THCF", value, ";");
                    // The command is THCF, then the value, then a semicolon, so input 12 is sent
                    // as THCF12; and nothing is sent while sendEnabled is false, though the redraw
                    // below still runs.
                    activity.tipHelper.runTask(paramData);
                }
                // 刷新显示
                activity.redraw(false);
            }
        }
    }
}
