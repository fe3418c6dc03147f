/*
 * Validates a typed thickness and adds it to the shared material thickness list in AppConfig. An
 * empty or over-2 value gets a toast. Any other value is formatted to two decimals and appended,
 * then BangsActivity.thicknessAdded tells the activity about the change.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.config.AppConfig;
import app.dialog.InputDialog;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class AddValueListener implements View.OnClickListener {
    public final BangsActivity activity;
    public final InputDialog dialog;
    public final EditText input;

    public AddValueListener(BangsActivity activity, InputDialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The dialog and keyboard close before any check, so after a rejected value the user must
        // reopen the dialog.
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String inputText = StringUtils.getText(this.input);
        if (inputText.length() > 0) {
            try {
                // Non-numeric text makes parseFloat throw, and the outer catch only logs it:
                // nothing is added and no toast appears.
                float parseFloat = Float.parseFloat(inputText);
                // The limit is inclusive, so 2 passes and 2.01 is rejected; negative values also
                // pass.
                if (parseFloat > 2.0f) {
                    this.activity.tipHelper.showToast(this.activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> list = AppConfig.getInstance().materialThicknessList;
                    // Used as the fallback if BigDecimal parsing fails. On success, " 1.5" becomes
                    // "1.50", and "0.125" becomes "0.12" under DecimalFormat's default half-even
                    // rounding.
                    String formattedValue = "0.00";
                    try {
                        BigDecimal bigDecimal = new BigDecimal(inputText.trim());
                        bigDecimal.compareTo(BigDecimal.valueOf(2L));
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        formattedValue = decimalFormat.format(bigDecimal);
                    } catch (Exception e) {
                    }
                    // No duplicate check: entering the same value twice adds two entries.
                    list.add(formattedValue);
                    BangsActivity.thicknessAdded(this.activity);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_input_empty));
        }
    }
}
