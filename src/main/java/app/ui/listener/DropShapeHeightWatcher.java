package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

/**
 * Checks H1 against H2 and H3 after each edit of H1 and shows a tip when they do not fit.
 */
public class DropShapeHeightWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public DropShapeHeightWatcher(DropShapeActivity activity) {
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
            // The label is updated on every edit, even when the text is empty or not a number.
            activity.height1Text = activity.height1Input.getText().toString().trim();
            activity.height1Label.setText("H1 = " + activity.height1Text + " mm");
            if (activity.height1Text != null && activity.height1Text.length() > 0) {
                activity.height2Text = activity.height2Input.getText().toString().trim();
                activity.height3Text = activity.height3Input.getText().toString().trim();
                if (activity.height2Text != null && activity.height2Text.length() > 0 &&
                        activity.height3Text != null && activity.height3Text.length() > 0) {
                    Double height1 = Double.parseDouble(activity.height1Text);
                    Double height2 = Double.parseDouble(activity.height2Text);
                    Double height3 = Double.parseDouble(activity.height3Text);
                    // Tolerance of 1 mm. Example: H1 9, H2 5, H3 5 gives -1, no tip; H1 8.9 gives
                    // -1.1 and shows the tip. Parse failures are dropped silently.
                    if (height1 - height3 - height2 < -1) {
                        activity.toastHelper.show(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
