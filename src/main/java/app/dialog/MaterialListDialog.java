/*
 * Shows a titled single-choice list of strings with Delete, Add New and OK buttons, each of which
 * calls the optional MaterialListListener and then dismisses. Views and adapter are created in
 * onCreate, so setTitleText and setSelectedIndex have an effect only once the dialog has been
 * created, and before that they return without change. Delete and OK pass the items list together
 * with the adapter's current selectedIndex, leaving it to the listener to act on that entry.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SingleChoiceAdapter;

import com.ixderex.phonecut_t.R;

import java.util.List;

public class MaterialListDialog extends Dialog {

	public TextView titleView;
	public ListView listView;
	public MaterialListListener listener;
	/**
	 * Held by reference and handed to the adapter, so the listener receives the same list instance
	 * the rows show.
	 */
	public List<String> items;
	public SingleChoiceAdapter adapter;
	public Button deleteButton, newAddButton, okButton;

	/**
	 * @param context 上下文环境
	 * @param items   数据列表
	 */
	public MaterialListDialog(Context context, List<String> items) {
		super(context, R.style.CustomDialog);
		this.items = items;
	}

	public MaterialListDialog setTitleText(String text) {
		// Null or empty text leaves the title as laid out, while non-empty text also makes the
		// title visible.
		if (titleView != null && !TextUtils.isEmpty(text)) {
			titleView.setText(text);
			titleView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MaterialListDialog setSelectedIndex(int index) {
		if (adapter != null) {
			// The index is stored unchecked; notifyDataSetChanged redraws the rows so the new
			// choice shows.
			adapter.selectedIndex = index;
			adapter.notifyDataSetChanged();
		}
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_material_list);
		setCanceledOnTouchOutside(true);
		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.dialog_list);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		okButton = (Button) findViewById(R.id.btn_ok);
		newAddButton = (Button) findViewById(R.id.btn_new_add);
		adapter = new SingleChoiceAdapter(getContext(), items);
		listView.setAdapter(adapter);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(items, adapter.selectedIndex);
				}
				// Each button dismisses the dialog even when no listener is set.
				dismiss();
			}
		});

		newAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAddNew();
				}
				dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm(items, adapter.selectedIndex);
				}
				dismiss();
			}
		});
	}

	public interface MaterialListListener {
		void onDelete(List<String> items, int index);

		void onAddNew();

		void onConfirm(List<String> items, int index);
	}
}
