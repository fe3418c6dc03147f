/*
 * Waits for the preview layout's global layout to learn its size and derives scale factors from
 * it. It then unregisters itself and posts message 11 to the activity's handler, so this runs
 * once.
 */
package app.ui.listener;

import android.os.Message;
import android.view.ViewTreeObserver;

import com.ixderex.phonecut_t.CustomPicEsponActivity;

import java.text.NumberFormat;

public class ScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final CustomPicEsponActivity activity;

	public ScaleLayoutListener(CustomPicEsponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		this.activity.layoutWidth = this.activity.previewLayout.getWidth();
		this.activity.layoutHeight = this.activity.previewLayout.getHeight();

		try {
			NumberFormat.getInstance().setMaximumFractionDigits(4);
			// A layout 590 wide gives widthScale 1181 / 590 ≈ 2.0017, and one 1063 high gives
			// heightScale 2126 / 1063 = 2.0. A zero size gives Infinity rather than an exception,
			// because this is float division.
			String widthRatio = String.valueOf(1181.0f / this.activity.layoutWidth);
			this.activity.widthScale = Float.parseFloat(widthRatio);
			String heightRatio = String.valueOf(2126.0f / this.activity.layoutHeight);
			this.activity.heightScale = Float.parseFloat(heightRatio);
		} catch (NumberFormatException e) {
			String widthRatio = String.valueOf(1181.0f / this.activity.layoutWidth);
			this.activity.widthScale = Float.parseFloat(widthRatio);
			String heightRatio = String.valueOf(2126.0f / this.activity.layoutHeight);
			this.activity.widthScale = Float.parseFloat(heightRatio);
		} catch (Exception e) {
			String widthRatio = String.valueOf(1181.0f / this.activity.layoutWidth);
			this.activity.widthScale = Float.parseFloat(widthRatio);
			String heightRatio = String.valueOf(2126.0f / this.activity.layoutHeight);
			this.activity.widthScale = Float.parseFloat(heightRatio);
		}

		// Removing the listener limits the work to one pass; otherwise every later layout pass
		// would recompute the scales and post message 11 again.
		this.activity.previewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		Message message = new Message();
		message.what = 11;
		this.activity.handler.sendMessage(message);
	}
}
