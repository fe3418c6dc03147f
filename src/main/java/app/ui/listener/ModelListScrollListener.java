/*
 * Pauses Glide image requests while the model list scrolls and resumes them when the list goes
 * idle, using the activity's handler to delay the resume.
 */
package app.ui.listener;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import com.ixderex.phonecut_t.ModelListViewActivity;

/**
 * 模型名称滚动监听器
 */
public class ModelListScrollListener implements AbsListView.OnScrollListener {
    
    public final ModelListViewActivity activity;
    
    public ModelListScrollListener(ModelListViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // 滚动停止
            if (activity.initialized) {
                // 首次停止，立即恢复
                activity.initialized = false;
                // The first idle after setup resumes at once and clears initialized, so every
                // later idle takes the delayed path.
                Glide.with(activity.getApplicationContext()).resumeRequests();
            } else {
                // 延迟恢复，避免快速滚动时频繁操作
                activity.handler.removeCallbacksAndMessages(null);
                // Pending callbacks are removed first, so only the latest idle resumes loading 300
                // ms later, and a scroll that starts sooner cancels it. This clears every message
                // on that handler, not just this one.
                activity.handler.postDelayed(() -> {
                    Glide.with(activity.getApplicationContext()).resumeRequests();
                }, 300);
            }
        } else {
            // 开始滚动 - 暂停
            activity.handler.removeCallbacksAndMessages(null);
            Glide.with(activity.getApplicationContext()).pauseRequests();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 空实现
    }
}
