package app.ui.listener;

import android.os.Message;

import app.config.PointDataProcessor;

import com.ixderex.phonecut_t.CustomBackFilmActivity;

import java.util.ArrayList;

public class DataLoadTask implements Runnable {
    public final CustomBackFilmActivity activity;
    public final ArrayList list;
    public final ArrayList list1;

    public DataLoadTask(CustomBackFilmActivity activity, ArrayList list, ArrayList list1) {
        this.activity = activity;
        this.list = list;
        this.list1 = list1;
    }

    /**
     * 点阵数据加载线程
     * <p>
     * 两个列表非空且长度一致时交给PointDataProcessor处理,
     * 保存处理结果并通过Handler发送完成消息(1041)
     * <p>
     * 结束时中断workerThread并关闭加载进度对话框
     */
    @Override
    public void run() {
        try {
            // targetSize and targetPoints are replaced before the check, so rejected input leaves an
            // empty targetPoints and sends no message.
            this.activity.targetSize = new PointDataProcessor();
            this.activity.targetPoints = new ArrayList();

            // Both lists must be non-null, non-empty and of equal length.
            if (this.list != null && this.list.size() > 0 && this.list1 != null
                    && this.list1.size() == this.list.size()) {
                this.activity.targetSize.optimizeData(this.list, this.list1);

                // 获取处理后的数据
                this.activity.targetPoints = this.activity.targetSize.pointList;
                this.activity.targetSize.parseMaxMinAndCenter();
                this.activity.targetSize.movePltData(this.activity.targetSize.min_x, this.activity.targetSize.min_y);

                // 发送加载完成消息
                Message message = this.activity.messageHandler.obtainMessage();
                message.what = 1041;
                this.activity.messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path: workerThread is cleared and the loading dialog closed even when
            // nothing loaded or an exception was logged.
            if (this.activity.workerThread != null) {
                this.activity.workerThread.interrupt();
                this.activity.workerThread = null;
            }
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
        }
    }
}
