/*
 * Re-reads the radius field after every edit, mirrors it into the radius label, and warns when the
 * entered height is less than twice the radius.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

public class RadiusTextWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public RadiusTextWatcher(DropShapeActivity activity) {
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
            // The text comes from radiusInput rather than the Editable passed in, and the label is
            // updated even when the text is empty, before any parsing.
            activity.radiusText =  activity.radiusInput.getText().toString().trim();
            activity.radiusLabel.setText("R = " + activity.radiusText+ " mm");

            if (activity.radiusText != null && activity.radiusText.length() > 0) {
                activity.heightText = activity.heightInput.getText().toString().trim();
                if (activity.heightText != null && activity.heightText.length() > 0) {
                    Double h = Double.parseDouble(activity.heightText);
                    Double t = Double.parseDouble(activity.radiusText);

                    // For example, a height of 10 and a radius of 6 give 10 < 12, so the tip is
                    // shown. Non-numeric input throws before this point and is only logged.
                    if (h < (2 * t)) {
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
