/*
 * Re-reads the radius field after every edit and shows it in the radius label in millimetres. Once
 * both the radius and height fields hold text, it shows a toast when the height is less than twice
 * the radius. Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

public class BangsRadiusWatcher implements TextWatcher {
    public final BangsActivity activity;

    public BangsRadiusWatcher(BangsActivity activity) {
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
            activity.radius = activity.radiusEdit.getText().toString().trim();
            activity.radiusLabel.setText("R = " + activity.radius + " mm");

            // The length test matters because trimming can leave an empty string, and an empty
            // field must not reach parseDouble.
            if (!(activity.radius == null) && activity.radius.length() > 0) {
                activity.height = activity.heightEdit.getText().toString().trim();

                if (!(activity.height == null) && activity.height.length() > 0) {
                    Double k = Double.parseDouble(activity.height);
                    Double m = Double.parseDouble(activity.radius);

                    // Example: height 10 and radius 6 gives 10 < 12, so the custom_tip2 toast is
                    // shown. A non-number in either field throws and is only printed.
                    if (k < 2 * m) {
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
