/*
 * Closes the rounded-rectangle screen's save dialog if it exists and is showing; the checks turn a
 * missing or already closed dialog into a no-op.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class DismissShowingDialogListener implements View.OnClickListener {
    private final RoundedRectangleActivity activity;

    public DismissShowingDialogListener(RoundedRectangleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 关闭正在显示的对话框
        if (this.activity.saveDialog != null && this.activity.saveDialog.isShowing()) {
            this.activity.saveDialog.dismiss();
        }
    }
}
