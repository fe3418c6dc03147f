/*
 * Every click dismisses the dialog and hides the keyboard before the input is read. Empty input
 * shows its own toast. Values above 2 are rejected with a toast naming the limit. Accepted values
 * are appended to the shared AppConfig material thickness list, and the activity is refreshed.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.InputDialog;
import app.util.StringUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 输入确认监听器(TearingFoilCuttingActivity)
 * 解析EditText中输入的数值,校验范围(≤2),合法后格式化为两位小数添加到列表并刷新
 */
public class ThicknessInputListener implements View.OnClickListener {
    public final TearingFoilCuttingActivity activity;
    public final InputDialog inputDialog;
    public final EditText inputText;

    public ThicknessInputListener(TearingFoilCuttingActivity activity, InputDialog inputDialog, EditText inputText) {
        this.activity = activity;
        this.inputDialog = inputDialog;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View view) {
        this.inputDialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String input = StringUtils.getText(this.inputText);
        if (input.length() > 0) {
            try {
                // Non-numeric text such as "abc" makes parseFloat throw, and the outer catch logs
                // it without adding anything. Negative numbers pass this check.
                if (Float.parseFloat(input) > 2.0F) {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> thicknessList = AppConfig.getInstance().materialThicknessList;
                    // 格式化为两位小数,解析失败时为 "0.00"
                    String value = "0.00";
                    try {
                        // DecimalFormat rounds half-even, so "1.5" becomes "1.50" and "0.125"
                        // becomes "0.12".
                        BigDecimal decimal = new BigDecimal(input.trim());
                        decimal.compareTo(BigDecimal.valueOf(2L));
                        value = new DecimalFormat("0.00").format(decimal);
                    } catch (Exception e) {}
                    // The list is shared through AppConfig, so values accumulate across dialogs,
                    // and duplicates are kept.
                    thicknessList.add(value);
                    TearingFoilCuttingActivity.refresh(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            TearingFoilCuttingActivity activity = this.activity;
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }

    }
}
