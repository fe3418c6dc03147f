/*
 * Handles a tap on a brand list row. It reads the row's ItemText label and finds the first index
 * whose Chinese or English search name equals that label. It copies that index's name, English
 * name and id into the activity's brand fields and calls openBrand with them.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixderex.phonecut_t.BrandImageActivity;
import com.ixderex.phonecut_t.R;

// 品牌选项点击监听器
public class BrandItemClickListener implements AdapterView.OnItemClickListener {
    public final BrandImageActivity activity;

    public BrandItemClickListener(BrandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isDoubleClick drops repeated taps. It is set before the lookup and is not reset here,
        // even when no brand matches; onResume and the password dialog's wrong-password and
        // Cancel branches clear it.
        if (activity.isDoubleClick)
            return;
        activity.isDoubleClick = true;
        // The label is trimmed so that padding in the row text does not stop a match against the
        // stored names.
        TextView t = view.findViewById(R.id.ItemText);
        String text = t.getText().toString().trim();
        if (activity.searchBrandNames != null && activity.searchBrandNames.size() > 0) {
            // The two name lists must be the same length, or no lookup is done; searchBrandIds is
            // also read at the matched index.
            if (activity.searchBrandNames.size() == activity.searchBrandEnNames.size()) {
                for (int i = 0; i < activity.searchBrandNames.size(); i++) {
                    if (activity.searchBrandNames.get(i).equals(text)
                            || activity.searchBrandEnNames.get(i).equals(text)) {
                        activity.brand_name = activity.searchBrandNames.get(i);
                        activity.brand_en_name = activity.searchBrandEnNames.get(i);
                        activity.brand_id = activity.searchBrandIds.get(i);
                        activity.openBrand(activity.brand_name, activity.brand_en_name, activity.brand_id);
                        break;
                    }
                }

            }
        }
    }
}
