package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.RectangleActivity;

/**
 * 矩形页面对话框关闭按钮
 */
public class RectangleDismissListener implements View.OnClickListener {
    
    public final RectangleActivity activity;
    
    public RectangleDismissListener(RectangleActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // Only dismisses; activity.inputDialog must already be set when the button is clicked.
        activity.inputDialog.dismiss();
    }
}
