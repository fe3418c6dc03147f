package app.dialog;

import android.view.View;

/**
 * Forwards a click to the listener's cancel, and does nothing while no listener is set.
 */
public class SecondaryClickListener implements View.OnClickListener {

	public final ButtonDialog dialog;

	public SecondaryClickListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.cancel();
		}
	}
}
