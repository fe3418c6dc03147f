/*
 * Click handler that closes the dialog held in the activity's public dialog field, keeping a
 * reference to that activity only for this.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;

/**
 * 关闭弹窗监听器（点击后关闭对话框）
 */
public class BackFilmDismissListener
        implements View.OnClickListener {

    private final BackFilmCuttingActivity activity;

    public BackFilmDismissListener(BackFilmCuttingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
