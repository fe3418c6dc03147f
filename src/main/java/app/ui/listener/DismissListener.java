package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.DropShapeActivity;

/**
 * Click handler that only dismisses activity.dialog, so the dialog must be non-null when this is
 * clicked.
 */
public class DismissListener implements View.OnClickListener {
    public final DropShapeActivity activity;

    public DismissListener(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
    }
}
