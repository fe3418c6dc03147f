/*
 * Rebuilds CircleActivity's plot command after each edit of the diameter field. The trimmed text
 * is shown as "D = ... mm" and, when non-empty, halved into a radius for SpiralPathBuilder, whose
 * buildHpgl result replaces plotCommand.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.SpiralPathBuilder;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleDiameterWatcher implements TextWatcher {
    public final CircleActivity activity;

    public CircleDiameterWatcher(CircleActivity activity) {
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
            activity.diameterText = activity.diameterInput.getText().toString().trim();
            activity.diameterLabel.setText("D = " + activity.diameterText + " mm");
            if (activity.diameterText != null && activity.diameterText.length() != 0) {
                // The builder takes a radius, so "30" becomes 15.0; non-numeric text throws here
                // and plotCommand keeps its earlier value.
                SpiralPathBuilder sp = new SpiralPathBuilder(Double.parseDouble(activity.diameterText) / 2.0);
                activity.plotCommand = sp.buildHpgl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
