/*
 * Shows the caller's strings as single-choice rows using the platform layout. The check mark goes
 * on the row whose position equals selectedIndex. A tap changes only that field and redraws the
 * list, so the current pick is always read from selectedIndex.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Radio list of SingleChoiceDialog and MaterialListDialog. Neither dialog sets an item listener,
 * so a tap on a row sets selectedIndex here and redraws the marks.
 */
public class SingleChoiceAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> items;
    /**
     * Starts at 0, so the first row is checked before any tap. With an empty list, no row matches.
     */
    public int selectedIndex = 0;

    public SingleChoiceAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CheckedTextView. Inflating with no parent
        // means the root's layout attributes are not turned into layout params.
        CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
        row.setText(items.get(position));
        row.setChecked(position == selectedIndex);
        // A new listener is set at each bind, so a recycled row reports its current position and
        // not the one it was created for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // The redraw rebinds the visible rows, which moves the check mark to the tapped
                // row.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
