/*
 * Runs off the UI thread to load a plot file into the activity's scaleInfo, then posts message 1039
 * to the activity's handler when points were read. The clearExisting flag picks between two
 * loading paths. The finally block always closes the loading dialog and clears the activity's
 * downloadThread, whether loading succeeded, found no file or failed.
 */
package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.MoveBackFilmActivity;

import java.io.File;

public class FileDownloader implements Runnable {
    public final MoveBackFilmActivity activity;
    public final String path;
    public final boolean clearExisting;

    public FileDownloader(MoveBackFilmActivity activity, String path, boolean clearExisting) {
        this.activity = activity;
        this.path = path;
        this.clearExisting = clearExisting;
    }

    @Override
    public void run() {
        try {
            File file = new File(path);
            // A missing file does nothing beyond the cleanup in finally, so no message is posted.
            if (file.exists()) {
                if (!clearExisting) {
                    activity.resultPoints.clear();
                    // With the flag false, .ecd files are decrypted through decryptMessage before
                    // parsing, and any other extension is parsed as read.
                    if (path.endsWith(".ecd")) {
                        activity.scaleInfo.readTmpPltData(MoveBackFilmActivity
                                .decryptMessage(activity, activity.tipHelper.readFile(path)));
                        activity.resultPoints = activity.scaleInfo.pointList;
                    } else {
                        activity.scaleInfo.readTmpPltData(activity.tipHelper.readFile(path));
                        activity.resultPoints = activity.scaleInfo.pointList;
                    }

                    if (activity.resultPoints != null && activity.resultPoints.size() > 0) {
                        activity.scaleInfo.parseMaxMinAndCenter();
                        // Only this path moves the data to scaleInfo's origin before flipping; the
                        // flag-true path below skips the move.
                        activity.scaleInfo.movePltData(activity.scaleInfo.min_x, activity.scaleInfo.min_y);
                        activity.scaleInfo.imageMirror(0, 1);
                        if (activity.downloadThread != null) {
                            activity.downloadThread.interrupt();
                            activity.downloadThread = null;
                        }
                        // The message is posted only when at least one point was loaded, so a file
                        // that parses to no points posts nothing.
                        Message message = activity.handler.obtainMessage();
                        message.what = 1039;
                        activity.handler.sendMessage(message);
                    }
                } else {
                    // With the flag true, the content is always parsed as read, with no decryption
                    // even for .ecd paths.
                    activity.resultPoints.clear();
                    activity.scaleInfo.readTmpPltData(activity.tipHelper.readFile(path));
                    activity.resultPoints = activity.scaleInfo.pointList;
                    if (activity.resultPoints != null && activity.resultPoints.size() > 0) {
                        activity.scaleInfo.parseMaxMinAndCenter();
                        activity.scaleInfo.imageMirror(0, 1);
                        if (activity.downloadThread != null) {
                            activity.downloadThread.interrupt();
                            activity.downloadThread = null;
                        }
                        Message message = activity.handler.obtainMessage();
                        message.what = 1039;
                        activity.handler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.cancel();
            }
            if (activity.downloadThread != null) {
                activity.downloadThread.interrupt();
                activity.downloadThread = null;
            }
        }
    }
}
