/*
 * Answers a confirm dialog shown from the model list screen. Cancel only dismisses it; confirm
 * dismisses it and starts the other-film cutting screen with the chosen cut info.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.ConfirmDialog;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.ModelListViewActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class MembraneCutDialogCallback implements ConfirmDialog.ButtonListener {
	private final ModelListViewActivity activity;
	private final ConfirmDialog dialog;
	private final MembraneDataCutInfo info;

	public MembraneCutDialogCallback(ModelListViewActivity activity,
									 ConfirmDialog confirmDialog,
									 MembraneDataCutInfo membraneDataCutInfo) {
		this.activity = activity;
		this.dialog = confirmDialog;
		this.info = membraneDataCutInfo;
	}

	@Override
	public void onCancel() {
		this.dialog.dismiss();
	}

	@Override
	public void onConfirm() {
		this.dialog.dismiss();
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this.activity, OtherFilmCuttingActivity.class);
		// The cut info is put under the "MEMBRANE_CUT_DATA" key as a Serializable, so the cutting
		// screen has to read it back with that key.
		bundle.putSerializable("MEMBRANE_CUT_DATA", this.info);
		intent.putExtras(bundle);
		this.activity.startActivity(intent);
	}
}
