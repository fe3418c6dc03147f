/*
 * Saves the rectangle on screen as a named custom shape. A click closes the save dialog and reads
 * the typed name. It builds a JSON record with type 2 and the parsed width and height, appends it
 * to the shared AppConfig.customNameList, and then rewrites the whole "custom_name" file in
 * activity.saveDir from that list, one record per line. An empty name saves nothing and only shows
 * a toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.RectangleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Bound to one RectangleActivity and the EditText that holds the shape name; the activity supplies
 * widthValue, heightValue, saveDir, saveDialog and utils.
 */
public class RectangleSaveListener implements View.OnClickListener {

    public final RectangleActivity activity;
    public final EditText input;

    public RectangleSaveListener(RectangleActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the name is checked, so it closes whether or not anything
        // gets saved.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
        String name = StringUtils.trimmedText(input);
        if (!name.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                //类型 1.圆  2. 矩形  4.梯形
                jsonObject.put("type", 2);
                //名称
                jsonObject.put("name", name);
                // Width and height are stored as text on the activity and parsed here; an empty or
                // non-numeric value throws NumberFormatException, which the outer catch only logs,
                // so nothing is added to the list and the file is untouched. Example: widthValue
                // "12.5" becomes width 12.5.
                jsonObject.put("width", Double.parseDouble(activity.widthText));
                jsonObject.put("height", Double.parseDouble(activity.heightText));
                String str = jsonObject.toJSONString();

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // The record joins the in-memory list before the file is written, so if the write
                // below fails the list keeps the entry while the file does not have it.
                AppConfig.customNameList.add(str);

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                if (AppConfig.customNameList != null) {
                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    // A non-empty list rewrites the file and an empty list deletes it, so the file
                    // always mirrors the list after a successful save.
                    if (AppConfig.customNameList.size() > 0) {
                        try {
                            // FileOutputStream is opened without append, which truncates the file;
                            // every save writes out the full list, not just the new record.
                            File file = new File(activity.saveDir, "custom_name");
                            FileOutputStream fos = new FileOutputStream(file);
                            try {

                            String encode = "UTF-8";
                            //写入文件的编码格式
                            OutputStreamWriter osw = new OutputStreamWriter(fos, encode);//将需要写入的内容编码

                            // Each entry is written followed by CRLF, so a list of three records
                            // produces three lines, each ending in "\r\n".
                            int count = 0;
                            while (true) {
                                if (AppConfig.getInstance() == null) {
                                    throw null;
                                }
                                if (count >= AppConfig.customNameList.size()) break;
                                //  回车换行符
                                String JsonStr = "\r\n";

                                if (AppConfig.getInstance() == null) {
                                    throw null;
                                }
                                String json = AppConfig.customNameList.get(count);
                                osw.write(json);
                                osw.write(JsonStr);
                                count++;
                            }

                            // The flush pushes the encoder's buffered characters into the file
                            // before the streams are closed.
                            osw.flush();
                            osw.close();
                            fos.close();
                            } finally {
                                fos.close();
                            }

                        } catch (FileNotFoundException e) {
                            // Thrown when saveDir does not exist or cannot be written; it is only
                            // logged and the user is not told.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                    }
                } else {
                    activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Toast shown when the trimmed name is empty.
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
