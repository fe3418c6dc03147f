/*
 * Rebuilds the cut path on every edit of the radius field, writing the trimmed radius text, its
 * label and the new CutSizeCalculator result back into the activity's public fields.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.CutSizeCalculator;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RadiusWatcher implements TextWatcher
{
    public final RoundedRectangleActivity activity;

    public RadiusWatcher(RoundedRectangleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        try
        {
            activity.radiusText = activity.radiusInput.getText().toString().trim();
            activity.radiusLabel.setText("R = " + activity.radiusText + " mm");

            // Runs only when both sizes and the radius are non-empty. The radius is halved before
            // it is passed, so "6" gives 3.0, together with the fixed 30.0.
            if (activity.widthText != null && activity.widthText.length() != 0 && activity.heightText != null && activity.heightText.length() != 0 && activity.radiusText != null && activity.radiusText.length() != 0)
            {
                CutSizeCalculator theObject = new CutSizeCalculator(Double.parseDouble(activity.radiusText) / 2.0, 30.0, Double.parseDouble(activity.widthText), Double.parseDouble(activity.heightText));
                activity.cutPath = theObject.buildPath();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
