/*
 * Routes taps on the size list. Rows at index 7 and beyond open SizeSetActivity's delete dialog
 * for that item, while the first seven rows only show the size_delete_tip1 toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SizeSetActivity;

public class SizeItemClickListener implements AdapterView.OnItemClickListener {
    public final SizeSetActivity activity;

    public SizeItemClickListener(SizeSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 6) {
            SizeSetActivity.showDeleteDialog(activity, activity.sizeItems.get(position), position);
        } else {
            activity.toaster.showToast(activity.getString(R.string.size_delete_tip1));
        }
    }
}
