/*
 * Runs after each edit of the height field. It stores the trimmed text and updates the label,
 * then, if the top and bottom length texts are also non-empty, rebuilds activity.shapeData from a
 * TrapezoidShape.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.config.TrapezoidShape;

import com.ixderex.phonecut_t.TrapezoidActivity;

//梯形四角切边高CMTextWatcher
public class TrapezoidHeightWatcher implements TextWatcher {
    public final TrapezoidActivity activity;

    public TrapezoidHeightWatcher(TrapezoidActivity activity) {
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
            activity.heightText = activity.heightInput.getText().toString().trim();
            activity.heightLabel.setText("H = " + activity.heightText + " mm");
            // When any of the three texts is empty, shapeData keeps its earlier value.
            if (activity.heightText == null || activity.heightText.length() == 0 || activity.topLength == null || activity.topLength.length() == 0
                    || activity.bottomLength == null || activity.bottomLength.length() == 0) {
            } else {
                // The constructor takes bottom length first, then top length, then height.
                TrapezoidShape tri = new TrapezoidShape(Double.parseDouble(activity.bottomLength), Double.parseDouble(activity.topLength), Double.parseDouble(activity.heightText));
                activity.shapeData = tri.build();
            }
        } catch (Exception e) {
            // Unparseable numbers are printed here, and shapeData is not updated.
            e.printStackTrace();
        }
    }
}
