package app.dialog;

import android.view.View;

public class SelectAllClickListener implements View.OnClickListener {

	public final SelectPartDialog dialog;

	public SelectAllClickListener(SelectPartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.items == null || dialog.adapter == null) {
			return;
		}
		// The box's new state: checked selects every item, unchecked clears them all.
		boolean checked = dialog.selectAllBox.isChecked();
		for (int i = 0; i < dialog.items.size(); i++) {
			dialog.items.get(i).setSelect(checked);
			dialog.adapter.notifyDataSetChanged();
		}
	}
}
