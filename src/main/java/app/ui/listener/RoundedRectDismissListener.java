/*
 * Close button for the rounded rectangle input dialog.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

/**
 * 圆角矩形输入对话框关闭按钮
 */
public class RoundedRectDismissListener implements View.OnClickListener {
    
    public final RoundedRectangleActivity activity;
    
    public RoundedRectDismissListener(RoundedRectangleActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // There is no null check, so inputDialog must already exist when this button is clicked.
        activity.inputDialog.dismiss();
    }
}
