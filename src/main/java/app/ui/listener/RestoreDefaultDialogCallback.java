/*
 * Handles the restore-defaults confirmation in MeFragment. Confirming resets cutting parameters in
 * the AppConfig singleton and sets a fixed list of cache keys to "0". When a device or server is
 * connected, it then starts ClassifyStartTask on a new thread. Otherwise it closes the
 * progress dialog and reopens ClassifyActivity with id 2.
 */
package app.ui.listener;

import android.content.Intent;
import android.os.Bundle;

import app.config.AppConfig;
import app.dialog.ConfirmDialog;
import app.util.DateUtils;

import com.ixderex.phonecut_t.ClassifyActivity;
import com.ixderex.phonecut_t.R;

public class RestoreDefaultDialogCallback implements ConfirmDialog.ButtonListener {
    public final MeFragment fragment;
    public final ConfirmDialog dialog;

    public RestoreDefaultDialogCallback(MeFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        // Cancelling only closes the confirmation; no setting is changed.
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        // Stored on the fragment and shown before any reset, so the offline branch below can check
        // and dismiss it.
        fragment.dialog = DateUtils.createLoadingDialog(fragment.getActivity(), fragment.getString(R.string.restore_default), true);
        fragment.dialog.show();
        AppConfig.getInstance().offsetY = 0.0;
        AppConfig.getInstance().offsetX = 0.0;
        AppConfig.getInstance().speedValue = "300";
        AppConfig.getInstance().bForce = "200";
        AppConfig.getInstance().cForce = "380";
        AppConfig.getInstance().autoCut = true;
        AppConfig.getInstance().manualCut = false;
        AppConfig.getInstance().previewEnabled = true;
        AppConfig.getInstance().debugMode = false;
        AppConfig.getInstance().soundEnabled = true;
        // Each listed key, including the force and count entries, is written as the string "0"
        // through the fragment's cacheManager and context.
        fragment.cacheManager.savePreference(fragment.context, "center_cut", "0");
        fragment.cacheManager.savePreference(fragment.context, "sort", "0");
        fragment.cacheManager.savePreference(fragment.context, "rotate", "0");
        fragment.cacheManager.savePreference(fragment.context, "xmirror", "0");
        fragment.cacheManager.savePreference(fragment.context, "ymirror", "0");
        fragment.cacheManager.savePreference(fragment.context, "openled", "0");
        fragment.cacheManager.savePreference(fragment.context, "agNum", "0");
        fragment.cacheManager.savePreference(fragment.context, "csNum", "0");
        fragment.cacheManager.savePreference(fragment.context, "rotateNum", "0");
        fragment.cacheManager.savePreference(fragment.context, "a_force", "0");
        fragment.cacheManager.savePreference(fragment.context, "b_force", "0");
        fragment.cacheManager.savePreference(fragment.context, "c_force", "0");

        // When connected, the remaining work runs on fragment.downloadThread instead of the
        // calling thread.
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            fragment.downloadThread = new Thread(new ClassifyStartTask(fragment));
            fragment.downloadThread.start();
        } else {
            // Offline, the restart only happens while the progress dialog is still showing;
            // ClassifyActivity gets id 2 and the current activity is finished.
            if (fragment.dialog != null) {
                if (fragment.dialog.isShowing() && fragment.dialog.isShowing()) {
                    fragment.dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 2);
                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    mIntent.setClass(fragment.context, ClassifyActivity.class);
                    fragment.startActivity(mIntent);
                    fragment.getActivity().finish();
                }
            }
        }
    }
}
