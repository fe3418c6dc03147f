/*
 * Shows rows from parallel lists: a name, an optional brand line and a count. The three-argument
 * constructor passes null brands, so every row hides the brand line. The four-argument one shows
 * the brand wherever brands has an entry for that row.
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
 * Rows of the cut statistics. The 7-day tab gives (date, count); the range tab gives (film name,
 * brand, count), most cut first. The lists are index-aligned.
 */
public class RecordListAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> names;
    public final List<String> brands;
    public final List<Integer> counts;

    /**
     * Date rows: the dates fill names and there is no brand list.
     */
    public RecordListAdapter(Context context, List<String> dates, List<Integer> counts) {
        this(context, dates, null, counts);
    }

    public RecordListAdapter(Context context, List<String> names, List<String> brands, List<Integer> counts) {
        this.context = context;
        this.names = names;
        this.brands = brands;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        // The row count is the shorter of counts and names, so extra entries in either list are
        // ignored. Example: 5 counts and 3 names give 3 rows. Null counts give 0 rows.
        return counts == null ? 0 : Math.min(counts.size(), names.size());
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_record_name)).setText(names.get(position));
        TextView brandText = convertView.findViewById(R.id.tv_record_brand);
        // Visibility is set in both branches because rows are recycled. Without the else branch, a
        // reused row could keep a brand shown from its earlier position.
        if (brands != null && position < brands.size()) {
            brandText.setText(brands.get(position));
            brandText.setVisibility(View.VISIBLE);
        } else {
            brandText.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_record_count)).setText(String.valueOf(counts.get(position)));
        return convertView;
    }
}
