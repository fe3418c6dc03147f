/*
 * Drawing callback for the plt view that only holds a public reference to PltEditActivity and
 * defines no methods.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.PltEditActivity;
import com.ixderex.view.DrawPltView;

/**
 * plt图形编辑事件监听器
 */
public class PltEditListener implements DrawPltView.DrawCallback {

    public final PltEditActivity activity;

    public PltEditListener(PltEditActivity activity) {
        this.activity = activity;
    }

}
