/*
 * Tracks the trapezoid's top length. Every edit copies the trimmed text of topInput into
 * activity.topLength and shows it in the TOP_L label. Once the height, bottom and top are all
 * non-empty, it rebuilds activity.shapeData through TrapezoidCalculator, just as the bottom-length
 * watcher does.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.config.TrapezoidCalculator;

import com.ixderex.phonecut_t.TrapezoidActivity;

public class TrapezoidTopLengthWatcher implements TextWatcher {
    public final TrapezoidActivity activity;

    public TrapezoidTopLengthWatcher(TrapezoidActivity activity) {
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
            activity.topLength = activity.topInput.getText().toString().trim();
            activity.topLengthLabel.setText("TOP_L = " + activity.topLength + " mm");

            // With any of the three empty, the old shapeData stays; for example, a top of 10 with
            // no height yet only updates the label.
            if (!(activity.heightText == null) && activity.heightText.length() != 0 && !(activity.bottomLength == null) && activity.bottomLength.length() != 0
                    && !(activity.topLength == null) && activity.topLength.length() != 0) {
                // The constructor order is top, bottom, height; parse failures are caught and
                // printed.
                TrapezoidCalculator trapezoidCalculator = new TrapezoidCalculator(Double.parseDouble(activity.topLength), Double
                        .parseDouble(activity.bottomLength), Double.parseDouble(activity.heightText));
                activity.shapeData = trapezoidCalculator.calculate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
