/*
 * Watches the W1 width field on the drop-shape screen. After each edit it stores the trimmed width
 * and updates the W1 label. If the radius field also holds text, it shows the custom_tip2 toast
 * when the width is less than twice the radius.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

public class W1TextWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public W1TextWatcher(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            activity.widthText = activity.widthInput.getText().toString().trim();
            activity.widthLabel.setText("W1 = " + activity.widthText + " mm");

            if (!(activity.widthText == null) && activity.widthText.length() > 0) {
                activity.radiusText = activity.radiusInput.getText().toString().trim();

                if (!(activity.radiusText == null) && activity.radiusText.length() > 0) {
                    Double k = Double.parseDouble(activity.widthText);
                    Double m = Double.parseDouble(activity.radiusText);

                    // Example: W1 = 8 and a radius of 5 gives 8 < 10, so the tip appears. Parse
                    // errors end in the empty catch below, and nothing is printed.
                    if (k < 2 * m) {
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
