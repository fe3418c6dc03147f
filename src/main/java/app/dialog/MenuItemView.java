/*
 * One row of the Me tab: icon, title, an optional value (the cache size) and an arrow. MeFragment
 * builds seven of them and sets a MenuItemClickListener on clickTarget.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class MenuItemView extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;
    public TextView valueView;
    public TextView arrowView;
    /**
     * The clickable row root.
     */
    public View clickTarget;

    /**
     * Marker for the owner of the rows; MenuItemClickListener casts it to MeFragment.
     */
    public interface ItemClickCallback {
    }

    public MenuItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.menu_item_view, this, true);
        clickTarget = findViewById(R.id.layout_item);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        valueView = findViewById(R.id.tv_value);
        arrowView = findViewById(R.id.tv_arrow);
    }

    public void setup(int iconResId, String title, String value, boolean showArrow) {
        iconView.setImageResource(iconResId);
        titleView.setText(title);
        valueView.setText(value);
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    }
}
