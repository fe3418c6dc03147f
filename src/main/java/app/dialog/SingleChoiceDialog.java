/*
 * Shows a single-choice list of strings with a cancel button that only dismisses and a positive
 * button that applies the choice. When a listener is set, the positive button takes the adapter's
 * selected index, stores index + 1 as the activity's sizeIndex, passes it to moveView and posts
 * message 1039 to the activity's handler before dismissing. The listener is cast to
 * MoveBackFilmListener to reach that activity, so it must be one. Views and adapter exist only
 * after onCreate, so setSelectedIndex before then does nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SingleChoiceAdapter;

import app.ui.listener.MoveBackFilmListener;

import com.ixderex.phonecut_t.MoveBackFilmActivity;
import com.ixderex.phonecut_t.R;

import java.util.List;

public class SingleChoiceDialog extends Dialog {

	public TextView titleView;
	public ListView listView;
	public SingleChoiceListener listener;
	public List<String> items;
	public SingleChoiceAdapter adapter;
	public Button negativeButton;
	public Button positiveButton;

	public SingleChoiceDialog(Context context, List<String> items) {
		super(context, R.style.CustomDialog);
		this.items = items;
	}

	public SingleChoiceDialog setSelectedIndex(int index) {
		if (adapter != null) {
			// The index is stored unchecked and the rows are redrawn to show it.
			adapter.selectedIndex = index;
			adapter.notifyDataSetChanged();
		}
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		setCanceledOnTouchOutside(true);
		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.dialog_list);
		negativeButton = (Button) findViewById(R.id.btn_negative);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		adapter = new SingleChoiceAdapter(getContext(), items);
		listView.setAdapter(adapter);

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					List<String> resultList = items;
					int selectedIndex = adapter.selectedIndex;

					MoveBackFilmActivity act = ((MoveBackFilmListener) listener).activity;
					// The list index is zero-based while sizeIndex is one-based: choosing the
					// first entry (index 0) sets sizeIndex to 1.
					act.sizeIndex = selectedIndex + 1;
					act.moveView.setSelectIdWH(act.sizeIndex);

					// The message is sent only after the new id is set on both the activity and
					// moveView.
					Message msg = act.handler.obtainMessage();
					msg.what = 1039;
					act.handler.sendMessage(msg);
				}
				// Dismisses whether or not a listener was set.
				dismiss();
			}
		});
	}

	public interface SingleChoiceListener {
	}
}
