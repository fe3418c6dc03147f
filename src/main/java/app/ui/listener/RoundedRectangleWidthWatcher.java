/*
 * Reacts to edits of the width field on the rounded-rectangle screen. It copies the trimmed text
 * into widthText and updates the "W = … mm" label. Once width, height and radius texts are all
 * non-empty, it rebuilds cutPath from them.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.CutSizeCalculator;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RoundedRectangleWidthWatcher implements TextWatcher {
    private final RoundedRectangleActivity activity;

    public RoundedRectangleWidthWatcher(RoundedRectangleActivity activity) {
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
        // A non-numeric field makes parseDouble throw, which is only logged, so cutPath keeps its
        // previous value while the label still updates.
        try {
            this.activity.widthText = this.activity.widthInput.getText().toString().trim();
            this.activity.widthLabel.setText("W = " + this.activity.widthText + " mm");
            if (!(this.activity.widthText == null || this.activity.widthText.length() == 0 || this.activity.heightText == null
                    || this.activity.heightText.length() == 0 || this.activity.radiusText == null
                    || this.activity.radiusText.length() == 0)) {
                // The radius text is halved and 30.0 is passed as a fixed second argument; radius
                // "8", width "70" and height "150" give CutSizeCalculator(4.0, 30.0, 70.0, 150.0).
                this.activity.cutPath = new CutSizeCalculator(Double.parseDouble(this.activity.radiusText) / 2.0d, 30.0d, Double.parseDouble(this.activity.widthText),
                        Double.parseDouble(this.activity.heightText)).buildPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
