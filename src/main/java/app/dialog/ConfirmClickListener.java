package app.dialog;

import android.view.View;

import app.ui.listener.SelectPartHolder;

public class ConfirmClickListener implements View.OnClickListener {

	public final SelectPartDialog dialog;

	public ConfirmClickListener(SelectPartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			final SelectPartHolder holder = (SelectPartHolder) dialog.listener;
			// Dismisses first, then applies the same items list whose flags were toggled in place:
			// 1041 adds the selected parts to the pattern as a new box.
			holder.dialog.dismiss();
			holder.activity.messageHandler.sendEmptyMessage(1041);
		}
	}
}
