/*
 * Handles the confirm button of the thickness input dialog. It closes the dialog and keyboard,
 * checks that the entered value is non-empty and no greater than 2, and appends it to AppConfig's
 * shared materialThicknessList, formatted to two decimals. CircleActivity.thicknessAdded is then
 * called so the activity can react to the new entry.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.dialog.InputDialog;

import app.config.AppConfig;

import com.ixderex.phonecut_t.CircleActivity;
import com.ixderex.phonecut_t.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 圆形输入框确定Listener
 */
public class CircleInputConfirmListener implements View.OnClickListener {
    public final CircleActivity activity;
    public final InputDialog    dialog;
    public final EditText       input;

    public CircleInputConfirmListener(CircleActivity activity, InputDialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String ts = StringUtils.getText(input);
        // Empty input only shows a toast, and nothing is added.
        if (ts.length() > 0) {
            try {
                // Text that parseFloat rejects throws to the outer catch, which adds nothing and
                // shows no message. Values of 2 or below, including negatives, pass this check.
                if (Float.parseFloat(ts) > 2) {
                    activity.tipHelper.showToast(activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> values = AppConfig.getInstance().materialThicknessList;
                    //保留两位小数
                    String formatted = "0.00";
                    try {
                        BigDecimal decimal = new BigDecimal(ts.trim());
                        decimal.compareTo(BigDecimal.valueOf(2L));
                        // Example: "1.5" becomes "1.50", and "0.456" rounds to "0.46".
                        formatted = new DecimalFormat("0.00").format(decimal);
                    } catch (Exception e) {
                    }
                    // The shared list is modified in place, and duplicates are not checked.
                    values.add(formatted);
                    CircleActivity.thicknessAdded(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
