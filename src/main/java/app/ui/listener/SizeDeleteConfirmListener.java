/*
 * Confirms deleting one entry of the size list. It removes the row at position from sizeItems,
 * saves AppConfig's customSizeList through saveSizes, and rebuilds the adapter and the item-click
 * handler so the list shows the removal.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import app.adapter.SizeListAdapter;
import app.config.AppConfig;
import app.dialog.ConfirmDialog;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SizeSetActivity;

public class SizeDeleteConfirmListener implements ConfirmDialog.ButtonListener {
    public final SizeSetActivity activity;
    public final ConfirmDialog dialog;
    public final int position;

    public SizeDeleteConfirmListener(SizeSetActivity activity, ConfirmDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        activity.sizeItems.remove(position);

        // Only at row 7 is the first custom size dropped as well; at other positions only
        // sizeItems changes before the save.
        if (position == 7) {
            AppConfig.getInstance().customSizeList.remove(0);
        }
        activity.saveSizes(AppConfig.getInstance().customSizeList);
        activity.adapter = new SizeListAdapter(activity.getApplicationContext(), activity.sizeItems);
        activity.sizeList.setAdapter(activity.adapter);
        // The new click handler repeats SizeItemClickListener: rows 0 to 6 cannot be deleted and
        // show a tip, while later rows open the delete dialog.
        activity.sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 6) {
                    SizeSetActivity.showDeleteDialog(activity, activity.sizeItems.get(position), position);
                } else {
                    activity.toaster.showToast(activity.getString(R.string.size_delete_tip1));
                }
            }
        });
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
