/*
 * Implements CollectionListener only by holding the CollectionActivity passed in; no method of
 * that interface is overridden here.
 */
package app.ui.listener;

import app.config.RecyclerTouchListener.CollectionListener;

import com.ixderex.phonecut_t.CollectionActivity;

public class CollectionActivityListener implements CollectionListener {
    public final CollectionActivity activity;

    public CollectionActivityListener(CollectionActivity activity) {
        this.activity = activity;
    }
}
