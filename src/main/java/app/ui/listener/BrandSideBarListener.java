/*
 * Side-bar letter listener that only stores the BrandImageActivity it is built for; no callback
 * body is declared in this class.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.BrandImageActivity;
import com.ixderex.view.SideBar;

public class BrandSideBarListener implements SideBar.OnLetterChangedListener {
    public final BrandImageActivity activity;

    public BrandSideBarListener(BrandImageActivity activity) {
        this.activity = activity;
    }
}
