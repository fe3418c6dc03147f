/*
 * Handles the confirm tap of a thickness input dialog. It closes the dialog and the keyboard, and
 * it rejects empty text or values above 2 with a toast. Otherwise it formats the value to two
 * decimals, appends it to the shared thickness list in AppConfig, and asks the activity to
 * refresh.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.InputDialog;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class BackFilmInputClickListener implements View.OnClickListener {
    private final BackFilmCuttingActivity activity;
    private final InputDialog dialog;
    private final EditText text;

    public BackFilmInputClickListener(BackFilmCuttingActivity activity, InputDialog dialog, EditText text) {
        this.activity = activity;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(this.text);
        if (text.length() > 0) {
            try {
                // Values above 2.0 are refused here; text that isn't a number makes parseFloat
                // throw, which the outer catch only logs, so nothing is added.
                if (Float.parseFloat(text) > 2.0f) {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> values = AppConfig.getInstance().materialThicknessList;
                    // 格式化为两位小数，解析失败时使用 "0.00"
                    String formatted = "0.00";
                    try {
                        BigDecimal decimal = new BigDecimal(text.trim());
                        decimal.compareTo(BigDecimal.valueOf(2L));
                        // Formatting uses DecimalFormat's default half-even rounding, so "1.5"
                        // becomes "1.50" and "0.125" becomes "0.12".
                        formatted = new DecimalFormat("0.00").format(decimal);
                    } catch (Exception ignored) {
                    }
                    // The list is changed in place with no duplicate check, so entering the same
                    // value twice adds it twice.
                    values.add(formatted);
                    BackFilmCuttingActivity.refreshValues(this.activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_input_empty));
        }
    }
}
