/*
 * Confirm handler that adds a material thickness. It closes the dialog, hides the keyboard and
 * rejects values above 2. Other values are rounded to two decimals, appended to the config's
 * thickness list, and the activity is told a thickness was added.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.config.AppConfig;
import app.dialog.InputDialog;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TrapezoidActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TrapezoidValueConfirmListener implements View.OnClickListener {
    public final TrapezoidActivity activity;
    public final InputDialog dialog;
    public final EditText valueText;

    public TrapezoidValueConfirmListener(TrapezoidActivity activity, InputDialog dialog, EditText valueText) {
        this.activity = activity;
        this.dialog = dialog;
        this.valueText = valueText;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(this.valueText);
        if (text.length() > 0) {
            try {
                // Only values over 2 are refused, so 2 itself passes and is stored as "2.00". Text
                // that is not a number throws here; the exception is printed and nothing is added.
                if (Float.parseFloat(text) > 2.0f) {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.over_set_tip) + "(<=2)");
                    return;
                }
                List<String> list = AppConfig.getInstance().materialThicknessList;
                list.add(round2Decimals(text));
                TrapezoidActivity.thicknessAdded(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_input_empty));
        }
    }

    // falls back to "0.00" when the text is not a number
    private String round2Decimals(String str) {
        String fallback = "0.00";
        try {
            BigDecimal bigDecimal = new BigDecimal(str.trim());
            bigDecimal.compareTo(BigDecimal.valueOf(2L));
            // DecimalFormat rounds half-even by default, so "0.125" becomes "0.12" and "1.5"
            // becomes "1.50".
            return new DecimalFormat("0.00").format(bigDecimal);
        } catch (Exception ignored) {
            return fallback;
        }
    }

}
