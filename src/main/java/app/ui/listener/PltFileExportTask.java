/*
 * Builds a plot file at filesDir + "/file1", with each line ending in CRLF. The file starts with
 * "IN;", then gives one "SP<type>;" line per point group, each followed by its "PU x y;" or "PD x
 * y;" lines, and ends with "SP0@@@@@@@". buildCutCommand then reads that path into pendingData.
 * The file is deleted and rewritten to hold pendingData, and handler message 9 reports success.
 * The activity's uploadThread field is interrupted and cleared on every path.
 */
package app.ui.listener;

import android.os.Message;

import app.util.StringUtils;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.MoveBackFilmActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class PltFileExportTask implements Runnable {
    public final MoveBackFilmActivity activity;

    public PltFileExportTask(MoveBackFilmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = StringUtils.concat(new StringBuilder(), activity.filesDir, "/file1");

        try {
            activity.isFolderExists(path);
            File file = new File(path);
            // The old file is removed and recreated so the writer starts from an empty file.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
            List classPoints;
            try {
            writer.write("IN;");
            writer.write("\r\n");
            classPoints = activity.moveView.points;
            // The same list object from moveView is passed to normalizePoints here and again after
            // writing.
            MoveBackFilmActivity.normalizePoints(activity, true, classPoints);

            int i;
            for(i = 0; i < classPoints.size(); ++i) {
                // Types outside 0–9 write no SP line, but their points are still written under the
                // previous pen.
                switch(((SpClassPoint)classPoints.get(i)).getType()) {
                    case 0:
                        writer.write("SP0;");
                        writer.write("\r\n");
                        break;
                    case 1:
                        writer.write("SP1;");
                        writer.write("\r\n");
                        break;
                    case 2:
                        writer.write("SP2;");
                        writer.write("\r\n");
                        break;
                    case 3:
                        writer.write("SP3;");
                        writer.write("\r\n");
                        break;
                    case 4:
                        writer.write("SP4;");
                        writer.write("\r\n");
                        break;
                    case 5:
                        writer.write("SP5;");
                        writer.write("\r\n");
                        break;
                    case 6:
                        writer.write("SP6;");
                        writer.write("\r\n");
                        break;
                    case 7:
                        writer.write("SP7;");
                        writer.write("\r\n");
                        break;
                    case 8:
                        writer.write("SP8;");
                        writer.write("\r\n");
                        break;
                    case 9:
                        writer.write("SP9;");
                        writer.write("\r\n");
                }

                for(int pointIndex = 0; pointIndex < ((SpClassPoint)classPoints.get(i)).getPointList().size(); ++pointIndex) {
                    String line;
                    // Only 'U' writes a pen-up move; every other value writes pen-down. For
                    // example, x=10, y=25 with 'U' gives "PU10 25;".
                    if (((SpClassPoint)classPoints.get(i)).getPointList().get(pointIndex).getPD() == 'U') {
                        line = "PU" + ((SpClassPoint)classPoints.get(i)).getPointList().get(pointIndex).getX() + " " + ((SpClassPoint)classPoints.get(i)).getPointList().get(pointIndex).getY() + ";";
                    } else {
                        line = "PD" + ((SpClassPoint)classPoints.get(i)).getPointList().get(pointIndex).getX() + " " + ((SpClassPoint)classPoints.get(i)).getPointList().get(pointIndex).getY() + ";";
                    }

                    writer.write(line);
                    writer.write("\r\n");
                }
            }

            writer.write("SP0@@@@@@@");
            writer.write("\r\n");
            writer.flush();
            } finally {
                writer.close();
                outputStream.close();
            }
            MoveBackFilmActivity.normalizePoints(activity, true, classPoints);
            // The command is built from the plot file before that file is deleted.
            activity.pendingData = MoveBackFilmActivity.buildCutCommand(activity, path);
            String dataPath = activity.filesDir + "/file1";
            File dataFile = new File(dataPath);
            // Same path as above, so file1 ends up holding the built command instead of the plot
            // text.
            if (dataFile.exists()) {
                dataFile.delete();
            }

            // The loading dialog closes before the rewrite, so it is closed even if saving
            // pendingData fails.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.cancel();
            }

            activity.tipHelper.logLong("pltData", activity.pendingData);

            try {
                FileOutputStream dataStream = new FileOutputStream(dataFile);
                try {
                    dataStream.write(activity.pendingData.getBytes());
                } finally {
                    dataStream.close();
                }
                // Message 9 is sent only after pendingData was written without an exception.
                Message message = new Message();
                message.what = 9;
                activity.handler.sendMessage(message);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also runs when the first write fails, so uploadThread never stays set after this
            // task.
            if (activity.uploadThread != null) {
                activity.uploadThread.interrupt();
                activity.uploadThread = null;
            }

        }

    }
}
