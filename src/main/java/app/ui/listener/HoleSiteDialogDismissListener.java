/*
 * Close button for the hole position page's input dialog.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.HoleSiteAdjustActivity;

/**
 * 开孔位置对话框关闭按钮
 */
public class HoleSiteDialogDismissListener implements View.OnClickListener {
    
    public final HoleSiteAdjustActivity activity;
    
    public HoleSiteDialogDismissListener(HoleSiteAdjustActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // Guards against a dialog that was never created or is already closed, so extra clicks do
        // nothing.
        if (activity.inputDialog != null && activity.inputDialog.isShowing()) {
            activity.inputDialog.dismiss();
        }
    }
}
