/*
 * Forwards a tap to the ModifyDialog listener's onModify, reading the listener at click time and
 * ignoring the tap while it is null.
 */
package app.dialog;

import android.view.View;

public class ModifyClickListener implements View.OnClickListener {

	public final ModifyDialog dialog;

	public ModifyClickListener(ModifyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (dialog.listener != null) {
			dialog.listener.onModify();
		}
	}
}
