/*
 * Runs after each edit of the height field. It stores the trimmed text and updates the "H = … mm"
 * label. When the activity's widthText is also non-empty, it builds an OutlinePlotter from width
 * and height and stores the result of buildCommand in activity.plotCommand.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.OutlinePlotter;

import com.ixderex.phonecut_t.RectangleActivity;

//矩形高CMTextWatcher
public class RectangleHeightWatcher implements TextWatcher {
    public final RectangleActivity activity;

    public RectangleHeightWatcher(RectangleActivity activity) {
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
            // When either text is empty, plotCommand keeps its previous value. widthText is read
            // from the activity field, so it reflects whatever was last stored there.
            if (activity.widthText == null || activity.widthText.length() == 0 || activity.heightText == null || activity.heightText.length() == 0) {
            } else {
                OutlinePlotter tri = new OutlinePlotter(Double.parseDouble(activity.widthText), Double.parseDouble(activity.heightText));
                activity.plotCommand = tri.buildCommand();
            }
        } catch (Exception e) {
            // A parse failure, for example from the text ".", is printed, and plotCommand is left
            // unchanged.
            e.printStackTrace();
        }
    }
}
