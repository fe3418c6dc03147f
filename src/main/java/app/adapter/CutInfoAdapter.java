/*
 * A RecyclerView adapter that binds each MembraneDataCutInfo of the caller's list to a cell
 * inflated from item_collection. The holder finds the picture and text views once per cell. Each
 * bind sets the label and starts a Glide load into the picture. The label's language is read from
 * the shared AppConfig flag at every bind, so a language change shows once the rows are bound
 * again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.R;

import java.util.List;

/**
 * Cells of the collection grid: the film's picture and its name with the brand, in the app's
 * language. Taps and long presses are handled by RecyclerTouchListener, not here.
 */
public class CutInfoAdapter extends RecyclerView.Adapter<CutInfoAdapter.CutInfoHolder> {
    public final Context context;
    public final List<MembraneDataCutInfo> items;

    public CutInfoAdapter(Context context, List<MembraneDataCutInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Caches the two child views so that binding does not search the layout again each time.
     */
    public static class CutInfoHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public CutInfoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_collection);
            name = itemView.findViewById(R.id.tv_collection);
        }
    }

    @Override
    public CutInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CutInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(CutInfoHolder holder, int position) {
        MembraneDataCutInfo info = items.get(position);
        // The label is film name, then brand in angle brackets. Example: film "X" of brand "Y"
        // shows "X<Y>".
        if (AppConfig.getInstance().useEnglish) {
            holder.name.setText(info.getMembraneEnName() + "<" + info.getBrandEnName() + ">");
        } else {
            holder.name.setText(info.getMembraneName() + "<" + info.getBrandName() + ">");
        }
        // Only a placeholder is set here, so Glide's default disk caching applies. Binding into a
        // reused holder replaces its earlier request.
        Glide.with(context).load(info.getModelUrl()).apply(new RequestOptions().placeholder(R.mipmap.no_preview2)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list means no cells.
        return items == null ? 0 : items.size();
    }
}
