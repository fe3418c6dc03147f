/*
 * Watches the height field of RoundedRectangleActivity, echoes its value in heightLabel, and
 * rebuilds cutPath once width, height and corner are all non-empty.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.CutSizeCalculator;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RoundedRectangleHeightWatcher implements TextWatcher{
	public final RoundedRectangleActivity activity;

	public RoundedRectangleHeightWatcher(RoundedRectangleActivity roundedRectangleActivity) {
		activity = roundedRectangleActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		try {
			activity.heightText = activity.heightInput.getText().toString().trim();
			activity.heightLabel.setText("H = " + activity.heightText + " mm");
			// The corner value is halved before use, so corner 8 passes 4.0, along with 30.0,
			// width and height, to CutSizeCalculator. Text that fails to parse is caught, leaving
			// the label updated but cutPath unchanged.
			if (activity.widthText != null && activity.widthText.length() != 0 && activity.heightText !=null && activity.heightText.length()!=0 && activity.radiusText!=null && activity.radiusText.length()!=0 ) {
				CutSizeCalculator cutSizeCalculator = new CutSizeCalculator(Double.parseDouble(activity.radiusText) / 2, 30.0, Double.parseDouble(activity.widthText), Double.parseDouble(activity.heightText));

				activity.cutPath = cutSizeCalculator.buildPath();

			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
