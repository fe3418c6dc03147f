/*
 * Answers a confirm dialog shown from the classify model screen. Cancel only dismisses it; confirm
 * dismisses it and opens the other-film cutting screen, passing along the chosen cut info.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.ConfirmDialog;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.ClassifyModelShowActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class ClassifyMembraneCallback implements ConfirmDialog.ButtonListener {
    private final ClassifyModelShowActivity activity;
    private final ConfirmDialog dialog;
    private final MembraneDataCutInfo info;

    public ClassifyMembraneCallback(ClassifyModelShowActivity activity, ConfirmDialog dialog, MembraneDataCutInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.info = info;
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
        // The info travels as a Serializable extra under "MEMBRANE_CUT_DATA", so the receiving
        // screen must read it back under that same key.
        bundle.putSerializable("MEMBRANE_CUT_DATA", this.info);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }
}
