/*
 * Posts a check that, if upload.jpg exists in the activity's upload directory, loads it through
 * handleImageUri with false.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;

import java.io.File;

public class UploadImageChecker implements Runnable {
    public final CustomPicCloudBoxActivity activity;
    public UploadImageChecker(CustomPicCloudBoxActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // new Handler() binds to the calling thread's Looper, so run must be called on a thread
        // that has one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // 尝试读取upload.jpg文件
                String uploadFilePath = CustomPicCloudBoxActivity.getUploadDirectory(activity, activity) + "/upload.jpg";
                File uploadFile = new File(uploadFilePath);
                // If the file is missing, the activity is left unchanged.
                if (uploadFile.exists()) {
                    // 使用Uri加载图片
                    Uri uploadImageUri = Uri.fromFile(uploadFile);
                    activity.handleImageUri(uploadImageUri, false);
                }
            }
        });
    }
}
