/*
 * Dialog click listener that takes no action; the activity passed to the constructor is not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.DropShapeActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	public NoOpDialogClickListener(DropShapeActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
