/*
 * Forwards a tap to the ModifyDialog listener's onClearData, reading the listener at click time
 * and ignoring the tap while it is null.
 */
package app.dialog;

import android.view.View;

public class ClearDataClickListener implements View.OnClickListener {

	public final ModifyDialog dialog;

	public ClearDataClickListener(ModifyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (dialog.listener != null) {
			dialog.listener.onClearData();
		}
	}
}
