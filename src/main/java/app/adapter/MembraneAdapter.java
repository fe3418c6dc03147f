/*
 * Feeds a film grid from four parallel lists, with names setting the count. Each cell gets its
 * name, star text and a Glide-loaded picture at its position. The item id is the film id taken
 * from membraneIds, which is what AdapterView click callbacks receive as their id argument.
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
import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * Cells of the film grid of one model: picture, film name and its star rating. The four lists are
 * index-aligned with the grid positions.
 */
public class MembraneAdapter extends BaseAdapter {
    public Context context;
    public List<String> names;
    public List<String> imageUrls;
    public List<String> stars;
    public List<Integer> membraneIds;

    public MembraneAdapter(Context context, List<String> names, List<String> imageUrls, List<String> stars, List<Integer> membraneIds) {
        this.context = context;
        this.names = names;
        this.imageUrls = imageUrls;
        this.stars = stars;
        this.membraneIds = membraneIds;
    }

    @Override
    public int getCount() {
        // The other three lists must be at least as long as names, or getView and getItemId throw
        // IndexOutOfBoundsException for the extra positions.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the film id at this position, unboxed from Integer and widened to long. A null
        // entry throws NullPointerException on unboxing.
        return membraneIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_membrane, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.membrane_image);
        TextView name = convertView.findViewById(R.id.membrane_name);
        TextView star = convertView.findViewById(R.id.membrane_star);
        name.setText(names.get(position));
        // Star entries are already strings, so the rating is shown exactly as given.
        star.setText(stars.get(position));
        // Loading into a recycled ImageView replaces its pending request. no_preview shows until
        // the picture arrives.
        Glide.with(context)
                .load(imageUrls.get(position))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.no_preview))
                .into(image);
        return convertView;
    }
}
