/*
 * Backs the two buttons of a confirm dialog on the collection screen. Cancel only closes the
 * dialog. Confirm closes it and opens the other-film cutting screen with the held cut info
 * attached.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.ConfirmDialog;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.CollectionActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

/**
 * 打开切割详情的对话框组件
 */
public class CollectionCutOpener implements ConfirmDialog.ButtonListener {
    private final CollectionActivity activity;
    private final ConfirmDialog dialog;
    private final MembraneDataCutInfo info;

    public CollectionCutOpener(CollectionActivity activity, ConfirmDialog dialog, MembraneDataCutInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        Intent intent = new Intent(activity, OtherFilmCuttingActivity.class);
        Bundle bundle = new Bundle();
        // The info goes in as a serializable extra under MEMBRANE_CUT_DATA, so the receiving
        // screen must read it back under that same key.
        bundle.putSerializable("MEMBRANE_CUT_DATA", info);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
