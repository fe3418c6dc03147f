/*
 * Toggles the select flag of the tapped SpClassPoint in the shared items list and refreshes the
 * dialog's adapter so the grid redraws; position indexes items directly, so the list must follow
 * the adapter's order.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.ixderex.data.SpClassPoint;

import java.util.List;

public class SpClassItemClickListener implements AdapterView.OnItemClickListener {

	public final SelectPartDialog dialog;
	public final List items;

	public SpClassItemClickListener(SelectPartDialog dialog, List items) {
		this.dialog = dialog;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean select = true;
		// Flips the flag: a selected item becomes unselected and an unselected one becomes
		// selected.
		if (((SpClassPoint) items.get(position)).getSelect()) {
			((SpClassPoint) items.get(position)).setSelect(false);
		} else {
			((SpClassPoint) items.get(position)).setSelect(select);
		}
		dialog.adapter.notifyDataSetChanged();
	}
}
