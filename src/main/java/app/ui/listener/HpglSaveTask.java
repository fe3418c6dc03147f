/*
 * Writes the edit screen's cutting points to a text file of plotter-style commands, logging the
 * path first. The file is replaced and begins with IN;. Each group adds an SP line for its type
 * and one PU or PD line with x and y per point, and the file ends with SP0@@@@@@@. The activity's
 * bounds are updated and its points mirrored just before the loop, and the modified list is saved
 * after the write, even when an IO error was caught.
 */
package app.ui.listener;

import android.util.Log;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.PltEditActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/***
 * 转存切割点
 */
public class HpglSaveTask implements Runnable {
    private final PltEditActivity activity;
    private final String path;
    private final List points;

    public HpglSaveTask(PltEditActivity activity, String path, List points) {
        this.activity = activity;
        this.path = path;
        this.points = points;
    }

    @Override
    public void run() {
        Log.e("saveDataToLocal==", path);
        try {
            // Needed first because createNewFile throws an IOException when the parent folder is
            // missing; such an error is only printed.
            activity.ensureParentDir(path);
            // 创建文件对象
            File file = new File(path);
            // 如果文件存在，则删除它
            if (file.exists()) {
                file.delete();
            }

            // 创建新文件
            file.createNewFile();

            // 文件输出流将数据写入文件
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter os = new OutputStreamWriter(fos, "UTF-8");
            try {
            os.write("IN;");
            os.write("\r\n");
            // Both run before any point is read, so the written coordinates reflect whatever these
            // calls change in the activity's point data.
            PltEditActivity.updateBounds(activity);
            activity.mirrorPoints(0, 1);
            for (int i = 0; i < points.size(); i++) {
                // Elements must be SpClassPoint objects; a type outside 0 to 9 adds no SP line,
                // yet its points are still written.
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
                    // Only the flag 'U' gives PU; for example, flag 'D' with x 300 and y 0 is
                    // written as PD300 0;.
                    if (((SpClassPoint) points.get(i))
                            .getPointList().get(j).getPD() == 'U')
                        action = "PU";
                    else
                        action = "PD";
                    action = action
                            + ((SpClassPoint) points.get(i))
                            .getPointList().get(j).getX();
                    action = action + " ";
                    action = action
                            + ((SpClassPoint) points.get(i))
                            .getPointList().get(j).getY();
                    action = action + ";";
                    os.write(action);
                    os.write("\r\n");
                }
            }
            // Closing marker, present even when the list is empty.
            os.write("SP0@@@@@@@");
            os.write("\r\n");
            // 清除缓冲区，将数据推出并清除
            os.flush();
            } finally {
                // 关闭输出流
                try {
                    os.close();
                } finally {
                    fos.close();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 保存修改
        PltEditActivity.saveModifiedList(activity, true);
    }
}
