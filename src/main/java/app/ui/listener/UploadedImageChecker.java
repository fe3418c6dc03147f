/*
 * A Runnable that posts a step to a Handler. That step builds the path to upload.jpg in the
 * activity's save directory and, only if the file exists, passes its file Uri to loadImage with
 * false.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import com.ixderex.phonecut_t.CustomPicEsponActivity;

import java.io.File;

public class UploadedImageChecker implements Runnable {
    public final CustomPicEsponActivity activity;

    public UploadedImageChecker(CustomPicEsponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                CustomPicEsponActivity activity = UploadedImageChecker.this.activity;
                String savePath = CustomPicEsponActivity.getSavePath(activity, activity) + "/upload.jpg";
                File file = new File(savePath);
                if (file.exists()) {
                    Uri fromFile = Uri.fromFile(file);
                    UploadedImageChecker.this.activity.loadImage(fromFile, false);
                }
            }
        });
    }
}
