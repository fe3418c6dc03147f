/*
 * Rebuilds RectangleActivity's plot command whenever the width field changes, pairing the new
 * width with the heightText the activity already holds.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.OutlinePlotter;

import com.ixderex.phonecut_t.RectangleActivity;

public class RectangleWidthWatcher implements TextWatcher {
    public final RectangleActivity activity;

    public RectangleWidthWatcher(RectangleActivity activity) {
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
            // The trimmed text is stored and shown even when empty or non-numeric. The command is
            // rebuilt only when both sides are non-empty; e.g. "40" and "20" give an
            // OutlinePlotter of 40.0 by 20.0.
            activity.widthText = activity.widthInput.getText().toString().trim();
            activity.widthLabel.setText("W = " + activity.widthText + " mm");
            if (activity.widthText != null && activity.widthText.length() != 0
                    && activity.heightText != null && activity.heightText.length() != 0) {
                OutlinePlotter p = new OutlinePlotter(Double.parseDouble(activity.widthText), Double.parseDouble(activity.heightText));
                activity.plotCommand = p.buildCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
