/*
 * Shows the given SpClassPoint parts in a grid laid out as a single horizontal row, with a tap
 * toggle on each item, a select-all box and two buttons. The constructor only stores its
 * arguments; onCreate binds the views, and initialSelection sizes the grid, builds
 * SelectPartAdapter with the start selection and maximum, and wires the listeners. The item and
 * select-all listeners change the select flags on the shared items list in place, and the button
 * listeners act through the listener, which they cast to SelectPartHolder.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.SelectPartAdapter;

import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.R;

import java.util.List;

public class SelectPartDialog extends Dialog {

	/**
	 * The button listeners cast this to SelectPartHolder, so any other implementation makes those
	 * clicks throw.
	 */
	public SelectPartListener listener;
	public int initialSelection;
	/**
	 * Shared by reference with the adapter and the click listeners, so flag changes made by one
	 * are seen by the others.
	 */
	public List<SpClassPoint> items;
	public Activity activity;
	public int maxSelection;

	public Button positiveButton, negativeButton;
	public GridView gridView;
	public SelectPartAdapter adapter;
	public CheckBox selectAllBox;

	public SelectPartDialog(Activity activity, List<SpClassPoint> items, int selected, int max) {
		super(activity, R.style.CustomDialog);
		this.items = items;
		this.activity = activity;
		this.initialSelection = selected;
		this.maxSelection = max;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_select_part_dialog);
		setCanceledOnTouchOutside(true);
		positiveButton = (Button) findViewById(R.id.positiveButton);
		negativeButton = (Button) findViewById(R.id.negativeButton);
		gridView = (GridView) findViewById(R.id.gridview);
		selectAllBox = (CheckBox) findViewById(R.id.cb_all_select);
		TextView title = (TextView) findViewById(R.id.tv_tip);
		selectAllBox.setOnClickListener(new SelectAllClickListener(this));
		initialSelection(activity, items, initialSelection, maxSelection);

	}

	private void initialSelection(Activity activity, List<SpClassPoint> items, int selected, int max) {
		// Example at density 2.0: 160 px columns, 220 px item height and 30 px spacing; with 5
		// items the grid is (160 + 30) * 5 = 950 px wide.
		int gridColumnWidth = dpToPx(activity, 80);
		int gridItemHeight = dpToPx(activity, 110);
		int gridSpacing = dpToPx(activity, 15);
		// With no items the grid width and column count are both 0.
		int count = items.size();
		int totalWidth = (gridColumnWidth + gridSpacing) * count;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(gridColumnWidth);
		gridView.setHorizontalSpacing(gridSpacing);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per item keeps every part in a single row inside the computed width.
		gridView.setNumColumns(count);
		// The item height is used only by the adapter; the grid itself sets no row height.
		adapter = new SelectPartAdapter(activity, items, selected, max, gridColumnWidth, gridItemHeight);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new SpClassItemClickListener(this, items));
		positiveButton.setOnClickListener(new CancelClickListener(this));
		negativeButton.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive results half up: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void show() {
		super.show();
	}

	public interface SelectPartListener {

	}
}
