/*
 * When the user confirms, closes the dialog and removes every selected entry from the edit
 * activity's spClassPoints list. It then syncs the select-all checkbox and redraws the plot view
 * and grid. The activity is reached by casting the view's callback to PltEditListener, so the
 * callback must be of that type.
 */
package app.dialog;

import app.ui.listener.PltEditListener;

import com.ixderex.phonecut_t.PltEditActivity;
import com.ixderex.view.DrawPltView;

public class DeleteSelectedListener implements ConfirmDialog.ButtonListener {

    public final DrawPltView view;

    public final ConfirmDialog dialog;

    public DeleteSelectedListener(DrawPltView view, ConfirmDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        if (view.callback != null) {
            PltEditListener listener = (PltEditListener) view.callback;
            PltEditActivity activity = listener.activity;
            if (activity.spClassPoints != null && activity.spClassPoints.size() > 0) {
                // The loop walks backward so that removing index i does not shift entries still to
                // be checked. A forward loop would skip the item after each removal.
                for (int i = activity.spClassPoints.size() - 1; i > -1; i--) {
                    if (activity.spClassPoints.get(i).getSelect()) {
                        activity.spClassPoints.remove(i);
                    }
                }
                // An emptied list cannot stay all-selected, so the flag is cleared before it
                // drives the checkbox.
                if (activity.spClassPoints.size() == 0)
                    activity.allSelected = false;
                if (activity.allSelected)
                    activity.selectAllBox.setChecked(true);
                else activity.selectAllBox.setChecked(false);
                activity.pltView.invalidate();
                activity.gridAdapter.notifyDataSetChanged();
            }
        }
    }
}
