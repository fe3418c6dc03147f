/*
 * Writes the move-back screen's cutting points to a text file of plotter-style commands. The file
 * at the path is replaced and starts with IN;. Each group then adds an SP line for its type,
 * followed by one PU or PD line with x and y per point, and a SP0@@@@@@@ line ends the file. The
 * activity's bounds are recalculated and its points shifted before writing; afterwards its upload
 * thread reference is cleared and the modified info saved.
 */
package app.ui.listener;

import app.util.Util;
import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.MoveBackFilmActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/***
 * 转存切割点
 */
public class SaveTask implements Runnable {
    private final MoveBackFilmActivity activity;
    private final String path;
    private final List points;

    public SaveTask(MoveBackFilmActivity activity, String path, List points) {
        this.activity = activity;
        this.path = path;
        this.points = points;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        OutputStreamWriter os = null;
        try {
            // Runs before the file is created, since createNewFile throws an IOException when the
            // parent folder is missing.
            activity.isFolderExists(path);
            // 创建文件对象
            File file = new File(path);
            // 如果文件存在，则删除它
            if (file.exists()) {
                file.delete();
            }

            // 创建新文件
            file.createNewFile();

            // 文件输出流将数据写入文件
            fos = new FileOutputStream(file);
            os = new OutputStreamWriter(fos, "UTF-8");
            os.write("IN;");
            os.write("\r\n");
            // Both calls run before the loop reads the points, so any change they make to the
            // activity's point data is in place when coordinates are written.
            MoveBackFilmActivity.computeBounds(activity);
            activity.flipPoints(0, 1);
            for (int i = 0; i < points.size(); i++) {
                // Every element must be an SpClassPoint. A type outside 0 to 9 writes no SP line,
                // but that group's points are still written below.
                switch (((SpClassPoint) points.get(i)).getType()) {
                    case 0:
                        os.write("SP0;");
                        os.write("\r\n");
                        break;
                    case 1:
                        os.write("SP1;");
                        os.write("\r\n");
                        break;
                    case 2:
                        os.write("SP2;");
                        os.write("\r\n");
                        break;
                    case 3:
                        os.write("SP3;");
                        os.write("\r\n");
                        break;
                    case 4:
                        os.write("SP4;");
                        os.write("\r\n");
                        break;
                    case 5:
                        os.write("SP5;");
                        os.write("\r\n");
                        break;
                    case 6:
                        os.write("SP6;");
                        os.write("\r\n");
                        break;
                    case 7:
                        os.write("SP7;");
                        os.write("\r\n");
                        break;
                    case 8:
                        os.write("SP8;");
                        os.write("\r\n");
                        break;
                    case 9:
                        os.write("SP9;");
                        os.write("\r\n");
                        break;
                    default:
                        break;
                }
                for (int j = 0; j < ((SpClassPoint) points.get(i)).getPointList().size(); j++) {
                    String action = "";
                    // Any pen flag other than 'U' is written as PD; for example, flag 'U' with x
                    // 120 and y 45 becomes the line PU120 45;.
                    if ((((SpClassPoint) points.get(i))
                            .getPointList().get(j)).getPD() == 'U')
                        action = "PU";
                    else
                        action = "PD";
                    action = action
                            + (((SpClassPoint) points.get(i))
                            .getPointList().get(j)).getX();
                    action = action + " ";
                    action = action
                            + (((SpClassPoint) points.get(i))
                            .getPointList().get(j)).getY();
                    action = action + ";";
                    os.write(action);
                    os.write("\r\n");
                }
            }
            // Written even for an empty list, which then gives a file of just IN; and SP0@@@@@@@.
            os.write("SP0@@@@@@@");
            os.write("\r\n");
            // 清除缓冲区，将数据推出并清除
            os.flush();
            // 关闭输出流
            os.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(os);
            Util.closeQuietly(fos);
            // Runs whether or not the write failed, so the upload thread reference is always
            // interrupted and cleared.
            if (null != activity.uploadThread) {// 关闭相应的现场
                activity.uploadThread.interrupt();
                activity.uploadThread = null;
            }
        }
        // 保存修改
        MoveBackFilmActivity.saveModifiedInfo(activity, true);
    }
}
