/*
 * Shared dialog button handler for the tearing foil page. It closes the given input dialog and
 * then hides the soft keyboard through the activity's tip helper, without reading any input.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.InputDialog;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

/**
 * 对话框关闭及通知监听器（通用）
 */
public class DialogDismissAndNotifyListener implements View.OnClickListener {
    public final InputDialog dialog;
    public final TearingFoilCuttingActivity activity;
    
    public DialogDismissAndNotifyListener(TearingFoilCuttingActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        // 关闭对话框
        dialog.dismiss();
        // 通知输入完成
        activity.tipHelper.hideKeyboard();
    }
}
