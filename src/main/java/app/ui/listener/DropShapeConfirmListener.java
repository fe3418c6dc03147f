/*
 * Dialog button listener for the drop-shape screen that calls DropShapeActivity.clearPresets on
 * its activity, whichever dialog or button fired it.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.DropShapeActivity;

public class DropShapeConfirmListener implements DialogInterface.OnClickListener {
	private final DropShapeActivity activity;

	public DropShapeConfirmListener(DropShapeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DropShapeActivity.clearPresets(this.activity);
	}
}
