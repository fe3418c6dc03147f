package app.dialog;

import android.view.View;

/**
 * Forwards a click to the listener's confirm, and does nothing while no listener is set.
 */
public class PrimaryClickListener implements View.OnClickListener {

	public final ButtonDialog dialog;

	public PrimaryClickListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.confirm();
		}
	}
}
