package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixderex.data.SpClassPoint;
import com.ixderex.view.DrawSmallPltView;

import java.util.List;

/**
 * One-row grid of pattern parts (PltEditActivity, SelectPartDialog): each cell is a
 * DrawSmallPltView of itemWidth x itemHeight px showing the whole pattern with its own part in red
 * and the part's select mark. The view never creates its paint and sizes its scale from the data
 * size on layout, so both are set here before the cell is laid out.
 */
public class SelectPartAdapter extends BaseAdapter {
    public final Context context;
    public final List<SpClassPoint> parts;
    public final int dataWidth;
    public final int dataHeight;
    public final int itemWidth;
    public final int itemHeight;

    public SelectPartAdapter(Context context, List<SpClassPoint> parts, int dataWidth, int dataHeight, int itemWidth, int itemHeight) {
        this.context = context;
        this.parts = parts;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return parts == null ? 0 : parts.size();
    }

    @Override
    public Object getItem(int position) {
        return parts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawSmallPltView cell;
        if (convertView instanceof DrawSmallPltView) {
            cell = (DrawSmallPltView) convertView;
        } else {
            cell = new DrawSmallPltView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            cell.setBackgroundColor(Color.WHITE);
            cell.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cell.paint.setColor(Color.BLACK);
            cell.paint.setStrokeWidth(2f);
        }
        cell.dataWidth = dataWidth;
        cell.dataHeight = dataHeight;
        cell.lines = parts;
        cell.selectedLine = parts.get(position);
        cell.selectedState = parts.get(position).getSelect();
        cell.invalidate();
        return cell;
    }
}
