/*
 * Confirm handler for the custom size dialog. It closes the dialog and hides the keyboard. If both
 * width and length are filled, it appends the size to the shared config list, saves that list and
 * adds a display row. It then rebuilds the list adapter with a new item click handler. If either
 * field is empty, only a toast is shown.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.util.StringUtils;
import app.adapter.SizeListAdapter;
import app.config.AppConfig;
import app.dialog.SizeDialog;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SizeSetActivity;

import java.util.HashMap;

public class SizeSetConfirmListener implements View.OnClickListener {
    public final SizeSetActivity activity;
    public final SizeDialog dialog;
    public final EditText widthText;
    public final EditText lengthText;

    public SizeSetConfirmListener(SizeSetActivity activity, SizeDialog dialog, EditText widthText, EditText lengthText) {
        this.activity = activity;
        this.dialog = dialog;
        this.widthText = widthText;
        this.lengthText = lengthText;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.toaster.hideKeyboard();
        String width = StringUtils.getText(this.widthText);
        String length = StringUtils.getText(this.lengthText);
        if (width != null && width.length() > 0 && length != null && length.length() > 0) {
            HashMap<String, String> newPreset = new HashMap<>();
            newPreset.put("wSize", width);
            newPreset.put("lSize", length);
            // Stored as a map with keys wSize and lSize. saveSizes runs after the add, so the
            // saved list includes this entry.
            AppConfig.getInstance().customSizeList.add(newPreset);
            this.activity.saveSizes(AppConfig.getInstance().customSizeList);
            // Display row text; for example, width 70 and length 150 give "W:70 L:150 mm".
            this.activity.sizeItems.add("W:" + width + " L:" + length + " mm");
            // A new adapter is built over sizeItems, and the click handler is set again, on every
            // successful confirm.
            this.activity.adapter = new SizeListAdapter(this.activity.getApplicationContext(), this.activity.sizeItems);
            this.activity.sizeList.setAdapter(this.activity.adapter);
            this.activity.sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // only entries after the first seven may be deleted
                    if (position > 6) {
                        SizeSetActivity activity = SizeSetConfirmListener.this.activity;
                        // Position 7, the eighth row, is the first one that opens the delete
                        // dialog, passing the row's text and position.
                        SizeSetActivity.showDeleteDialog(activity, activity.sizeItems.get(position), position);
                    } else {
                        SizeSetConfirmListener.this.activity.toaster.showToast(SizeSetConfirmListener.this.activity.getString(R.string.size_delete_tip1));
                    }
                }
            });
            return;
        }
        this.activity.toaster.showToast(this.activity.getString(R.string.tip_input_empty));
    }
}
