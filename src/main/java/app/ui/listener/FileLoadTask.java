/*
 * Loads a saved point file into the custom back-film activity and signals the activity through
 * messageHandler. With reloadFlag false, the file fills the source PointDataProcessor and points,
 * which are offset and arranged, and message 1039 is sent. With it true, a fresh target processor
 * is built, scaled, offset and arranged, and message 1040 is sent. Files ending in .ecd are
 * decrypted before parsing. In every case the progress dialog is closed and saveThread is
 * interrupted and cleared.
 */
package app.ui.listener;

import android.os.Message;

import app.config.PointDataProcessor;

import com.ixderex.phonecut_t.CustomBackFilmActivity;

import java.io.File;
import java.util.ArrayList;

public class FileLoadTask implements Runnable {
    public final CustomBackFilmActivity activity;
    public final String filePath;
    public final boolean reloadFlag;

    public FileLoadTask(CustomBackFilmActivity activity, String filePath, boolean reloadFlag) {
        this.activity = activity;
        this.filePath = filePath;
        this.reloadFlag = reloadFlag;
    }

    @Override
    public void run() {
        try {
            File e = new File(this.filePath);
            // A missing file sends no message; only the finally cleanup runs.
            if (e.exists()) {
                if (!this.reloadFlag) {
                    this.activity.points.clear();
                    // endsWith is case-sensitive, so a name ending in .ECD is parsed as plain text
                    // without decryption.
                    if (this.filePath.endsWith(".ecd")) {
                        String content = this.activity.tipHelper.readFile(this.filePath);
                        content = CustomBackFilmActivity.decryptString(this.activity, content);
                        this.activity.sourceSize.readTmpPltData(content);
                        this.activity.points = this.activity.sourceSize.pointList;
                    } else {
                        String content = this.activity.tipHelper.readFile(this.filePath);
                        this.activity.sourceSize.readTmpPltData(content);
                        this.activity.points = this.activity.sourceSize.pointList;
                    }

                    // A null or empty parse result sends no 1039 message.
                    if (this.activity.points != null && this.activity.points.size() > 0) {
                        this.activity.sourceSize.parseMaxMinAndCenter();
                        // parseMaxMinAndCenter has to run first because movePltData is given the min_x and min_y
                        // that it fills in.
                        this.activity.sourceSize.movePltData(this.activity.sourceSize.min_x, this.activity.sourceSize.min_y);
                        this.activity.sourceSize.imageMirror(0, 1);
                        if (this.activity.saveThread != null) {
                            this.activity.saveThread.interrupt();
                            this.activity.saveThread = null;
                        }

                        Message message = this.activity.messageHandler.obtainMessage();
                        message.what = 1039;
                        this.activity.messageHandler.sendMessage(message);
                    }
                } else {
                    this.activity.targetSize = new PointDataProcessor();
                    this.activity.targetPoints = new ArrayList<>();
                    if (this.filePath.endsWith(".ecd")) {
                        String content = this.activity.tipHelper.readFile(this.filePath);
                        content = CustomBackFilmActivity.decryptString(this.activity, content);
                        this.activity.targetSize.readTmpPltData(content);
                        this.activity.targetPoints = this.activity.targetSize.pointList;
                    } else {
                        String content = this.activity.tipHelper.readFile(this.filePath);
                        this.activity.targetSize.readTmpPltData(content);
                        this.activity.targetPoints = this.activity.targetSize.pointList;
                    }

                    if (this.activity.targetPoints != null && this.activity.targetPoints.size() > 0) {
                        this.activity.targetSize.parseMaxMinAndCenter();
                        // The float casts keep the fraction: a height of 150 and a width of 100
                        // give 1.5 rather than 1. A zero width gives an infinite or NaN ratio, not
                        // an exception.
                        float ratio = (float) this.activity.targetSize.height
                                / (float) this.activity.targetSize.width;
                        this.activity.targetSize.imageScale(ratio, true);
                        // Bounds are recomputed after scaling, since the earlier minX and minY no
                        // longer describe the scaled points.
                        this.activity.targetSize.parseMaxMinAndCenter();
                        this.activity.targetSize.movePltData(this.activity.targetSize.min_x, this.activity.targetSize.min_y);
                        this.activity.targetSize.imageMirror(1, 1);
                        Message message = this.activity.messageHandler.obtainMessage();
                        message.what = 1040;
                        this.activity.messageHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }

            // The source branch already cleared saveThread, so this check matters for the reload
            // branch, a missing file or an exception.
            if (this.activity.saveThread != null) {
                this.activity.saveThread.interrupt();
                this.activity.saveThread = null;
            }

        }

    }
}
