/*
 * Confirm handler for the other film thickness dialog. It closes the dialog and checks that the
 * entered value is at most 2. It then formats the value to two decimals, appends it to AppConfig's
 * materialThicknessList and refreshes the page.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.InputDialog;

import app.util.StringUtils;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数值输入确认监听器
 */
public class ValueInputConfirmListener implements View.OnClickListener {
    
    public final InputDialog dialog;
    public final OtherFilmCuttingActivity activity;
    public final EditText input;
    
    public ValueInputConfirmListener(OtherFilmCuttingActivity activity, 
                                    InputDialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }
    
    @Override
    public void onClick(View view) {
        // 关闭对话框
        dialog.dismiss();
        // 通知输入完成
        activity.tipHelper.hideKeyboard();

        // 获取输入的数值
        String value = StringUtils.getText(input);
        // Empty input only shows the empty-input toast, and nothing is added.
        if (value.length() > 0) {
            try {
                // Text that Float cannot parse is caught below and only logged, so nothing is
                // added and no toast appears.
                float num = Float.parseFloat(value);
                // The limit is inclusive: 2 is accepted, and 2.01 is rejected with a toast.
                if (num > 2) {
                    activity.tipHelper.showToast(activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    // 取2位小数，解析失败时为 0.00
                    String formattedValue = "0.00";
                    try {
                        BigDecimal decimalValue = new BigDecimal(value.trim());
                        decimalValue.compareTo(BigDecimal.valueOf(2L));
                        // Formats to exactly two decimals, so 1.5 becomes 1.50. Text that Float
                        // accepts but BigDecimal rejects, such as NaN, falls back to 0.00.
                        formattedValue = new DecimalFormat("0.00").format(decimalValue);
                    } catch (Exception e) {
                    }
                    // 添加到添加列表
                    AppConfig.getInstance().materialThicknessList.add(formattedValue);
                    
                    // 刷新视图
                    OtherFilmCuttingActivity.refreshView(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 输入为空
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
