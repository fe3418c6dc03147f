/*
 * Loads a previously saved upload.jpg from the activity's photo directory into the UV picture
 * page, only if that file exists.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import com.ixderex.phonecut_t.CustomPicUvActivity;

import java.io.File;

/**
 * 上传照片任务
 */
public class UploadPhotoRunnable implements Runnable {
    
    public final CustomPicUvActivity activity;
    
    public UploadPhotoRunnable(CustomPicUvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
            // new Handler() binds to the calling thread's Looper, so run must be called on a
            // thread that has one; the file check then runs as a later message on that thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    File file = new File(CustomPicUvActivity.getPhotoDir(activity, activity) + "/upload.jpg");
                    if (file.exists()) {
                        Uri createImageUri = Uri.fromFile(file);
                        activity.loadPhoto(createImageUri, false);
                    }
                }
            });
    }
}
