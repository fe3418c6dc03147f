package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.DropShapeActivity;

/**
 * Click handler that only dismisses activity.inputDialog, so the dialog must be non-null when this is
 * clicked.
 */
public class DismissListener implements View.OnClickListener {
    public final DropShapeActivity activity;

    public DismissListener(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputDialog.dismiss();
    }
}
