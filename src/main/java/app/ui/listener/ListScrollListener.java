package app.ui.listener;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import com.ixderex.phonecut_t.ClassifyModelShowActivity;

/**
 * 列表滚动时暂停图片加载，停止滚动后恢复加载
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    public final ClassifyModelShowActivity activity;

    public ListScrollListener(ClassifyModelShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollstate) {
        // On idle, loading resumes at once if createRus was set, which also clears it. Otherwise it
        // resumes after 300 ms, and any scroll within that window cancels the pending resume.
        if (scrollstate == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (activity.createRus) {
                activity.createRus = false;
                Glide.with(activity.getApplicationContext()).resumeRequests();
            }else {
                activity.handler.removeCallbacksAndMessages(null);
                activity.handler.postDelayed(() -> {
                    // 延迟一段时间再恢复加载
                    Glide.with(activity.getApplicationContext()).resumeRequests();
                }, 300);
            }

        } else {
            // This removes every pending callback and message on the activity handler, not only
            // the delayed resume.
            activity.handler.removeCallbacksAndMessages(null);
            Glide.with(activity.getApplicationContext()).pauseRequests();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
