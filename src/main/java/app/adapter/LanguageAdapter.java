/*
 * Builds language rows from two parallel lists: the text from names and a flag drawable from
 * flagIds at the same position. The row count follows names alone.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * Rows of the language sheet on the login screen: flag icon and language name, index-aligned. The
 * pick is handled by LanguageItemClickListener by position.
 */
public class LanguageAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> names;
    public final List<Integer> flagIds;

    public LanguageAdapter(Context context, List<String> names, List<Integer> flagIds) {
        this.context = context;
        this.names = names;
        this.flagIds = flagIds;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_language)).setText(names.get(position));
        // When flagIds is shorter than names, rows past its end get no new flag. A recycled row
        // may then keep the flag it showed before. Example: with 3 names and 2 flags, row 2 sets
        // no image.
        if (position < flagIds.size()) {
            ((ImageView) convertView.findViewById(R.id.iv_flag)).setImageResource(flagIds.get(position));
        }
        return convertView;
    }
}
