/*
 * Confirms a material thickness typed into an input dialog on the drop-shape screen. After closing
 * the dialog and the keyboard, it rejects empty text and values above 2 with a toast. Otherwise it
 * appends the value, formatted to two decimals, to the shared AppConfig materialThicknessList and
 * then calls DropShapeActivity.thicknessAdded.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.InputDialog;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class DropShapeInputConfirmListener implements View.OnClickListener {
    public final DropShapeActivity activity;
    public final InputDialog dialog;
    public final EditText inputText;

    public DropShapeInputConfirmListener(DropShapeActivity activity, InputDialog multipleInputDialog, EditText editText) {
        this.activity = activity;
        this.dialog = multipleInputDialog;
        this.inputText = editText;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String text = inputText.getText().toString();


        if (text.length() > 0) {
            try {
                // Non-numeric text throws here and is only printed, so nothing is added.
                float rate = Float.parseFloat(text);

                // Example: 2.5 is rejected, while 2 and negative values pass.
                if (rate > 2.0f) {
                    activity.tipHelper.showToast(activity.getString(R.string.over_set_tip) + "(<=2)");
                } else {
                    List<String> rateList = AppConfig.getInstance().materialThicknessList;
                    // Two decimals, "0.00" when the input cannot be formatted
                    String formatted = "0.00";
                    try {
                        BigDecimal decimal = new BigDecimal(text.trim());
                        decimal.compareTo(BigDecimal.valueOf(2L));
                        // Example: "1.5" becomes "1.50", and "0.125" becomes "0.12" under
                        // DecimalFormat's default half-even rounding.
                        formatted = new DecimalFormat("0.00").format(decimal);
                    } catch (Exception e1) {
                    }
                    // The list belongs to the AppConfig singleton, so the new entry is visible to
                    // every screen that reads it.
                    rateList.add(formatted);
                    DropShapeActivity.thicknessAdded(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
