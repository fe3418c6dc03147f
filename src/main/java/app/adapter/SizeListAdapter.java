/*
 * Turns each string of the caller's list into one row of item_size_list, shown as given. The list
 * is held by reference, so the caller's later changes appear after a change notice.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * One text row per entry: the paper sizes of SizeSetActivity ("W:180 L:120 mm"), the category
 * names of PhotoGalleryActivity. Keeps the caller's list.
 */
public class SizeListAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> items;

    public SizeListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is given to recycle. The text is set on every call, so a
        // reused row always shows its current entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_size_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(items.get(position));
        return convertView;
    }
}
