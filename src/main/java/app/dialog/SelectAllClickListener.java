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
		// Inverts each flag rather than selecting all, so a mixed selection becomes its opposite.
		for (int i = 0; i < dialog.items.size(); i++) {
			if (dialog.items.get(i).getSelect()) {
				dialog.items.get(i).setSelect(false);
			} else {
				dialog.items.get(i).setSelect(true);
			}
			dialog.adapter.notifyDataSetChanged();
		}
	}
}
