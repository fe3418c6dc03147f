/*
 * Side-bar letter listener: scrolls the brand grid to the first brand under the touched letter.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.BrandImageActivity;
import com.ixderex.view.SideBar;

public class BrandSideBarListener implements SideBar.OnLetterChangedListener {
    public final BrandImageActivity activity;

    public BrandSideBarListener(BrandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        if (activity.brandItems == null) {
            return;
        }
        for (int i = 0; i < activity.brandItems.size(); i++) {
            if (activity.brandItems.get(i).second.equals(letter)) {
                // the header rows come first in the grid
                activity.gv_brand.setSelection(i + activity.gv_brand.getHeaderCellCount());
                return;
            }
        }
    }
}
