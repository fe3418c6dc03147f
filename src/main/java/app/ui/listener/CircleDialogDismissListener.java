/*
 * Click handler that closes the circle screen's dialog. It reads activity.inputDialog at click time, so
 * whichever dialog is stored then is dismissed.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.CircleActivity;

/**
 * 对话框关闭监听器
 * 点击后关闭对话框
 */
public class CircleDialogDismissListener implements View.OnClickListener {

    private final CircleActivity activity;

    public CircleDialogDismissListener(CircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
    }
}
