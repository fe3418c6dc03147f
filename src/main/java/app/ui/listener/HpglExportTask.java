/*
 * Writes pen segments to a text file as HPGL plotter commands, one command per CRLF-terminated
 * line. The file starts with IN;, each segment adds a pen select followed by a PU or PD move for
 * every point, and a fixed SP0@@@@@@@ line ends it. Bounds and mirroring on the activity run
 * before the points are written. After the write, whether it worked or not, cutThread is cleared
 * and saveModifiedInfo is called.
 */
package app.ui.listener;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.CustomBackFilmActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class HpglExportTask implements Runnable {
    public final CustomBackFilmActivity activity;
    public final String path;
    public final List points;

    public HpglExportTask(CustomBackFilmActivity activity, String path, List points) {
        this.activity = activity;
        this.path = path;
        this.points = points;
    }

    @Override
    public void run() {
        try {
            // The folder is ensured first because createNewFile below throws IOException when the
            // parent directory does not exist.
            activity.ensureFolderExists(path);

            File file = new File(path);
            // Any earlier file at this path is deleted, so each export starts from an empty file
            // rather than adding to old output.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            try {

            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
            String header = "IN;";
            writer.write(header);
            writer.write("\r\n");

            // Both calls run before any point is written, so whatever they change in the
            // activity's point data is already in place when the loop reads points.
            CustomBackFilmActivity.computeBounds(activity);
            activity.mirrorPoints(0, 1);

            // one pen selection per segment, followed by its pen-up / pen-down moves
            for (int i = 0; i < points.size(); i++) {

                String sp0 = "SP0;";
                String sp1 = "SP1;";
                String sp2 = "SP2;";
                String sp3 = "SP3;";
                String sp4 = "SP4;";
                String sp5 = "SP5;";
                String sp6 = "SP6;";
                String sp7 = "SP7;";
                String sp8 = "SP8;";
                String sp9 = "SP9;";

                // A segment type of 0 to 9 writes SP followed by that digit; any other type writes
                // no pen-select line before its moves.
                switch (((SpClassPoint) points.get(i)).getType()) {
                    case 0:
                        writer.write(sp0);
                        writer.write("\r\n");
                        break;
                    case 1:
                        writer.write(sp1);
                        writer.write("\r\n");
                        break;
                    case 2:
                        writer.write(sp2);
                        writer.write("\r\n");
                        break;
                    case 3:
                        writer.write(sp3);
                        writer.write("\r\n");
                        break;
                    case 4:
                        writer.write(sp4);
                        writer.write("\r\n");
                        break;
                    case 5:
                        writer.write(sp5);
                        writer.write("\r\n");
                        break;
                    case 6:
                        writer.write(sp6);
                        writer.write("\r\n");
                        break;
                    case 7:
                        writer.write(sp7);
                        writer.write("\r\n");
                        break;
                    case 8:
                        writer.write(sp8);
                        writer.write("\r\n");
                        break;
                    case 9:
                        writer.write(sp9);
                        writer.write("\r\n");
                        break;
                }

                // Each element must be an SpClassPoint holding PltDataPoint items. Anything else
                // throws ClassCastException, which is not caught here and ends the task before
                // saveModifiedInfo runs.
                for (int j = 0; j < ((SpClassPoint) points.get(i)).getPointList().size(); j++) {
                    String s = "";
                    String start;
                    // Only a pen flag of 'U' gives PU; every other value gives PD. For example, a
                    // pen-up point at integer coordinates (10, 20) becomes the line PU10 20;.
                    if (((SpClassPoint) points.get(i)).getPointList().get(j).getPD() == 'U') {
                        start = s + "PU";
                    } else {
                        start = s + "PD";
                    }
                    s = String.valueOf(((SpClassPoint) points.get(i)).getPointList().get(j).getX());
                    start = start + s;
                    start = start + " ";
                    s = String.valueOf(((SpClassPoint) points.get(i)).getPointList().get(j).getY());
                    start = start + s;
                    String line = start + ";";
                    writer.write(line);
                    writer.write("\r\n");
                }

            }
            // This is written once after all segments; an empty list yields a file holding only
            // IN; and this line.
            String sp0 = "SP0@@@@@@@";
            writer.write(sp0);
            writer.write("\r\n");
            writer.flush();
            writer.close();
            stream.close();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs after success or an I/O failure alike, so cutThread is always interrupted
            // and cleared once this task ends.
            if (activity.cutThread != null) {
                activity.cutThread.interrupt();
                activity.cutThread = null;
            }
        }

        // This is still reached when an I/O error stopped the write, because those exceptions are
        // caught above; a runtime exception skips it.
        CustomBackFilmActivity.saveModifiedInfo(activity,true);
    }
}
