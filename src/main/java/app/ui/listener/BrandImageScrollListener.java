/*
 * Pauses Glide image requests while the list scrolls and resumes them once it settles, using the
 * activity's handler to delay the resume.
 */
package app.ui.listener;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import com.ixderex.phonecut_t.BrandImageActivity;

public class BrandImageScrollListener implements AbsListView.OnScrollListener {
    private final BrandImageActivity activity;

    public BrandImageScrollListener(BrandImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // isStartLoadImg works as a one-shot flag: the first idle after it is set resumes at
            // once and clears it, and later idles wait 300 ms.
            if (this.activity.isStartLoadImg) {
                this.activity.isStartLoadImg = false;
                Glide.with(this.activity.getApplicationContext()).resumeRequests();
                return;
            }
            // Clearing the handler first drops any resume still pending, so only the latest idle
            // schedules one; this removes every callback and message on that handler.
            this.activity.handler.removeCallbacksAndMessages(null);
            this.activity.handler.postDelayed(() -> Glide.with(this.activity.getApplicationContext()).resumeRequests(), 300);
            return;
        }
        // Any non-idle state cancels a pending resume so it cannot fire mid-scroll.
        this.activity.handler.removeCallbacksAndMessages(null);
        Glide.with(this.activity.getApplicationContext()).pauseRequests();
    }
}
