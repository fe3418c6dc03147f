/*
 * Dialog button handler for the rectangle screen that passes any button press, whatever its index,
 * to RectangleActivity.confirmExit for this activity.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.RectangleActivity;

/**
 * 对话框点击监听器
 */
public class RectangleDialogClickListener implements DialogInterface.OnClickListener {

    private final RectangleActivity activity;

    public RectangleDialogClickListener(RectangleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RectangleActivity.clearPresets(activity);
    }
}
