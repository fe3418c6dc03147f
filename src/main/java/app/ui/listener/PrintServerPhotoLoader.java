/*
 * Shows the uploaded photo on the print-server screen. run posts a task to a new Handler. That
 * task builds "<photo dir>/upload.jpg" from getPhotoDir and, if the file exists, passes its file
 * Uri to showPicture with false. If the file is missing, nothing is shown.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import com.ixderex.phonecut_t.CustomPicPrintServerActivity;

import java.io.File;

/**
 * 自定义照片加载任务
 */
public class PrintServerPhotoLoader implements Runnable {

    public final CustomPicPrintServerActivity activity;

    public PrintServerPhotoLoader(CustomPicPrintServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // new Handler() binds to the Looper of the thread that calls run, so run must be called on
        // a thread with a Looper, such as the main thread, or the constructor throws.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //显示图片
                String path = CustomPicPrintServerActivity.getPhotoDir(activity, activity) + "/upload.jpg";
                File f = new File(path);
                if (f.exists()) {
                    Uri picPath = Uri.fromFile(f);
                    activity.showPicture(picPath, false);
                }
            }
        });
    }
}
