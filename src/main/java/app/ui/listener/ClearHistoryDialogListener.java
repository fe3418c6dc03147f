/*
 * Handles a click on the clear-history dialog. It deletes three named files from the brand image
 * activity's file directory through its toastUtils helper. It then empties the matching history,
 * English history and product lists held by the AppConfig singleton, so both the stored and the
 * in-memory copies end up empty.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.config.AppConfig;

import com.ixderex.phonecut_t.BrandImageActivity;

public class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
    public final BrandImageActivity activity;

    public ClearHistoryDialogListener(BrandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrandImageActivity activity = this.activity;
        activity.toastUtils.deleteFile(activity.fileDirPath, "history_info");
        activity = this.activity;
        activity.toastUtils.deleteFile(activity.fileDirPath, "en_history_info");
        activity = this.activity;
        activity.toastUtils.deleteFile(activity.fileDirPath, "product_info");
        // The lists are cleared after the delete calls whatever they did, and the pressed button
        // ('which') is never checked.
        AppConfig.getInstance().historyInfoList.clear();
        AppConfig.getInstance().enHistoryInfoList.clear();
        AppConfig.getInstance().productInfoList.clear();
    }
}
