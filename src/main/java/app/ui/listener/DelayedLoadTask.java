/*
 * Copies model entries from the activity's full lists into its display lists twenty at a time. The
 * activity's firstVisible field is the shared cursor. After each batch it refreshes the adapter
 * and re-posts itself every 100 ms until totalItems is reached, then clears the flags that mark a
 * load as scheduled.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.ModelListViewActivity;

/**
 * 分批显示数据，每次 20 条
 */
public class DelayedLoadTask implements Runnable {
    private final ModelListViewActivity activity;

    public DelayedLoadTask(ModelListViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.firstVisible < activity.totalItems) {
            // Caps the batch at the list end; for example, a cursor of 40 with 47 items copies
            // only 7.
            int newVisible = Math.min(activity.firstVisible + 20, activity.totalItems);
            for (int i = activity.firstVisible; i < newVisible; ++i) {
                activity.displayEnNames.add(activity.modelEnNames.get(i));
                activity.displayNames.add(activity.modelNames.get(i));
                activity.displayIds.add(activity.modelIds.get(i));
                activity.displayUrls.add(activity.modelUrls.get(i));
            }
            activity.firstVisible = newVisible;
            activity.adapter.notifyDataSetChanged();
            activity.handler.postDelayed(this, 100L);
        } else {
            activity.loadScheduled = false;
            activity.pendingLoad = null;
        }
    }
}
