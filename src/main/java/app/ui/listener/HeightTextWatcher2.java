/*
 * Watches the height field of RoundedRectangleActivity, echoes its value in heightLabel, and
 * rebuilds cutPath once width, height and corner are all non-empty.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.config.CutSizeCalculator;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class HeightTextWatcher2 implements TextWatcher{
	public final RoundedRectangleActivity activity;

	public HeightTextWatcher2(RoundedRectangleActivity roundedRectangleActivity) {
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
			activity.heightValue = activity.heightInput.getText().toString().trim();
			activity.heightLabel.setText("H = " + activity.heightValue + " mm");
			// The corner value is halved before use, so corner 8 passes 4.0, along with 30.0,
			// width and height, to CutSizeCalculator. Text that fails to parse is caught, leaving
			// the label updated but cutPath unchanged.
			if (activity.widthValue != null && activity.widthValue.length() != 0 && activity.heightValue !=null && activity.heightValue.length()!=0 && activity.cornerValue!=null && activity.cornerValue.length()!=0 ) {
				CutSizeCalculator cutSizeCalculator = new CutSizeCalculator(Double.parseDouble(activity.cornerValue) / 2, 30.0, Double.parseDouble(activity.widthValue), Double.parseDouble(activity.heightValue));

				activity.cutPath = cutSizeCalculator.buildPath();

			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
