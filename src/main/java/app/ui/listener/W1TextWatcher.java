package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

/**
 * On each W1 edit, warns when W1 is less than twice the radius.
 */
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
            activity.w1Value = activity.w1Edit.getText().toString().trim();
            activity.w1Label.setText("W1 = " + activity.w1Value + " mm");

            if (!(activity.w1Value == null) && activity.w1Value.length() > 0) {
                activity.radiusValue = activity.radiusEdit.getText().toString().trim();

                if (!(activity.radiusValue == null) && activity.radiusValue.length() > 0) {
                    // Example: W1 = 5 with radius 3 gives 5 < 6, so the tip shows. Text such as
                    // "." fails to parse and is ignored.
                    Double k = Double.parseDouble(activity.w1Value);
                    Double m = Double.parseDouble(activity.radiusValue);

                    if (k < 2 * m) {
                        activity.tipHelper.showTip(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
