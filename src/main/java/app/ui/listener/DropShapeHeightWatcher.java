/*
 * Runs after every edit of the height field. It stores the trimmed text, updates the "H1 = … mm"
 * label and, when both radius fields also hold text, warns with a toast if the height falls more
 * than 1 short of the two radii added together.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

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
            // The text is read from heightInput rather than from s; the label is updated even when
            // the field is empty.
            activity.heightText = activity.heightInput.getText().toString().trim();
            activity.heightLabel.setText("H1 = " + activity.heightText + " mm");
            if (activity.heightText != null && activity.heightText.length() > 0) {
                // Both radius texts are stored on the activity as a side effect, even when no
                // warning follows.
                activity.bottomRadiusText = activity.btmRadiusInput.getText().toString().trim();
                activity.topRadiusText = activity.topRadiusInput.getText().toString().trim();
                if (activity.bottomRadiusText != null && activity.bottomRadiusText.length() > 0 &&
                        activity.topRadiusText != null && activity.topRadiusText.length() > 0) {
                    Double height1 = Double.parseDouble(activity.heightText);
                    Double height2 = Double.parseDouble(activity.bottomRadiusText);
                    Double height3 = Double.parseDouble(activity.topRadiusText);
                    // Example: H1 10, bottom 6 and top 5 give 10 - 5 - 6 = -1, which is not below
                    // -1, so there is no toast. H1 9.9 gives -1.1, which shows the toast.
                    if (height1 - height3 - height2 < -1) {
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
