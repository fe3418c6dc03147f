/*
 * Confirm handler for the rounded-rectangle input dialog. It closes the dialog and keyboard, then
 * checks the typed number. Values up to 2 are formatted to two decimals and appended to the shared
 * AppConfig materialThicknessList, after which the activity is notified. Larger values show an
 * over-limit toast, and empty input shows an empty-input toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.InputDialog;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.RoundedRectangleActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 圆角矩形角度比输入确认监听器
 */
public class RoundedRectangleInputListener implements View.OnClickListener {

    private final RoundedRectangleActivity activity;
    private final InputDialog dialog;
    private final EditText inputField;

    public RoundedRectangleInputListener(RoundedRectangleActivity activity,
                                          InputDialog dialog,
                                          EditText inputField) {
        this.activity = activity;
        this.dialog = dialog;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(inputField);

        if (text.length() > 0) {
            try {
                // Text that is not a number throws here and is only logged by the outer catch, so
                // no toast is shown.
                float value = Float.parseFloat(text);
                // Only an upper bound is checked, so 2.5 is rejected while 0 or -1 pass.
                if (value > 2.0f) {
                    activity.tipHelper.showToast(activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> ratios = AppConfig.getInstance().materialThicknessList;
                    String formatted = "0.00";
                    try {
                        // BigDecimal keeps the typed value exact, so "1.5" becomes "1.50" and
                        // "0.125" becomes "0.12" under DecimalFormat's default half-even rounding.
                        BigDecimal decimal = new BigDecimal(text.trim());
                        decimal.compareTo(BigDecimal.valueOf(2L));
                        formatted = new DecimalFormat("0.00").format(decimal);
                    } catch (Exception e) {
                        // 格式化失败时使用默认值 "0.00"
                    }
                    // No check for duplicates is made, so the same value can be appended more than
                    // once.
                    ratios.add(formatted);
                    RoundedRectangleActivity.thicknessAdded(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
