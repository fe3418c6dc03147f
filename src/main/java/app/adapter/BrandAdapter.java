/*
 * Supplies grid cells for a list of brand pairs. Each cell shows the pair's first string as its
 * text. Its picture is found by looking that string up in names and taking the imageUrls entry at
 * the same index, then loading it with Glide. The adapter keeps the caller's lists as public
 * fields, so changes to them appear after a data-set change notice.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.config.StringPair;
import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * Cells of the brand grid, in the order of items (sorted by index letter). names and imageUrls
 * are index-aligned, so a cell's image is found by its brand name. BrandItemClickListener reads
 * the brand back from the cell's ItemText.
 */
public class BrandAdapter extends BaseAdapter {
    public Context context;
    public List<StringPair> items;
    public List<String> names;
    public List<String> imageUrls;

    public BrandAdapter(Context context, List<StringPair> items, List<String> names, List<String> imageUrls) {
        this.context = context;
        this.items = items;
        this.names = names;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null item list gives an empty grid instead of an exception.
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
        if (convertView == null) {
            // A layout is inflated only when no recycled cell is passed in. A reused cell has its
            // text and picture overwritten below, so nothing from its old position stays.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_brand, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.ItemImage);
        TextView text = convertView.findViewById(R.id.ItemText);
        String name = items.get(position).first;
        text.setText(name);
        // indexOf compares with equals and returns the first match, or -1 when the name is absent.
        // Example: names ["A","B"], imageUrls ["u0"], name "B" gives index 1, which is out of
        // range, so url becomes "".
        int index = names.indexOf(name);
        String url = index >= 0 && index < imageUrls.size() ? imageUrls.get(index) : "";
        // Loading into the same ImageView replaces any request still running for a recycled cell.
        // DiskCacheStrategy.ALL keeps the fetched data on disk, and no_preview shows until the
        // load ends.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.no_preview))
                .into(image);
        return convertView;
    }
}
