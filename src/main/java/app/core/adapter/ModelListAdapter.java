/*
 * Shows a grid cell for each entry of names, with the text at that position and an image loaded by
 * Glide from the URL at the same position. The two lists are read as parallel lists. The cell
 * count follows names alone, so imageUrls may be shorter. A cell with no URL loads an empty
 * string.
 */
package app.core.adapter;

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
import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * Cells of the model grid: image and model name (a search hit's name carries "<brand>"). The
 * lists are kept as given; the screen changes them in place and calls notifyDataSetChanged.
 */
public class ModelListAdapter extends BaseAdapter {
    public Context context;
    public List<String> names;
    public List<String> imageUrls;

    public ModelListAdapter(Context context, List<String> names, List<String> imageUrls) {
        this.context = context;
        this.names = names;
        this.imageUrls = imageUrls;
    }

    /** Shows these lists (Chinese or English names) from now on. */
    public void setNames(List<String> names, List<String> imageUrls) {
        // The lists are swapped without a notify, so the caller must call notifyDataSetChanged
        // afterwards for the grid to redraw.
        this.names = names;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null names list gives zero cells, so the grid stays empty until names is set.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the name string, not the URL.
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the lists change in place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a new cell is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_model_list, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.model_image);
        TextView name = convertView.findViewById(R.id.model_name);
        name.setText(names.get(position));
        // With 5 names and 3 URLs, positions 3 and 4 load "" instead of reading past the end of
        // imageUrls.
        String url = position < imageUrls.size() ? imageUrls.get(position) : "";
        // Loading into the same ImageView replaces the recycled cell's earlier request, and the
        // placeholder covers the cell until the new image arrives.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.no_preview))
                .into(image);
        return convertView;
    }
}
