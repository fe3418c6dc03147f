/*
 * Closes the dialog held by the SelectPartDialog's listener, which must be a SelectPartHolder, and
 * ignores taps while no listener is set.
 */
package app.dialog;

import android.view.View;

import app.ui.listener.SelectPartHolder;

public class CancelClickListener implements View.OnClickListener {

	public final SelectPartDialog dialog;

	public CancelClickListener(SelectPartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			((SelectPartHolder) dialog.listener).dialog.dismiss();
		}
	}
}
