/*
 * Shows the uploaded photo on the Canon screen. run posts a task to a new Handler, which builds
 * "<photo dir>/upload.jpg" from getPhotoDir and, only if that file exists, passes its file Uri to
 * showPicture with false.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

import java.io.File;

/**
 * 自定义照片加载任务
 */
public class CustomPicCanonPhotoLoader implements Runnable {

    public final CustomPicCanonActivity activity;

    public CustomPicCanonPhotoLoader(CustomPicCanonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The Handler binds to the calling thread's Looper, so run has to be invoked on a thread
        // that has one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //显示图片
                String path = CustomPicCanonActivity.getPhotoDir(activity, activity) + "/upload.jpg";
                File f = new File(path);
                if (f.exists()) {
                    Uri picPath = Uri.fromFile(f);
                    activity.showPicture(picPath, false);
                }
            }
        });
    }
}
