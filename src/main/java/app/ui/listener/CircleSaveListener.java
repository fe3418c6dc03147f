/*
 * Saves the circle on screen as a named custom shape. It follows the same path as the other shape
 * save listeners: it closes the dialog, reads the name, builds a JSON record with type 1 and
 * ArcRadius, appends it to AppConfig.customNameList, and rewrites the "custom_name" file in
 * saveDir from the whole list. An empty name only shows a toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.CircleActivity;
import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 圆界面保存点击监听器
 */
public class CircleSaveListener implements View.OnClickListener {

    /**
     * Supplies radiusValue, saveDir, saveDialog and utils.
     */
    public final CircleActivity activity;
    public final EditText input;

    public CircleSaveListener(CircleActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View v) {
        // Closing the dialog first means it closes even when the name turns out to be empty.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
        String name = StringUtils.trimmedText(input);
        if (!name.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                //类型 1.圆  2. 矩形  4.梯形
                jsonObject.put("type", 1);
                //名称
                jsonObject.put("name", name);
                // The radius text is parsed here; a non-numeric or empty value throws
                // NumberFormatException, which the outer catch only logs, leaving both the list
                // and the file unchanged. Example: "20" is stored as 20.0.
                jsonObject.put("ArcRadius", Double.parseDouble(activity.diameterText));
                String str = jsonObject.toJSONString();

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // Appended before the write, so a failed write leaves the record in memory but not
                // on disk.
                AppConfig.customNameList.add(str);

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                if (AppConfig.customNameList != null) {
                    if (AppConfig.getInstance() == null) {
                        throw null;
                    }
                    if (AppConfig.customNameList.size() > 0) {
                        try {
                            // The stream is opened in overwrite mode, so the file is rebuilt from
                            // the complete list each time, not appended to.
                            File file = new File(activity.saveDir, "custom_name");
                            FileOutputStream fos = new FileOutputStream(file);
                            try {

                            String encode = "UTF-8";
                            //写入文件的编码格式
                            OutputStreamWriter osw = new OutputStreamWriter(fos, encode);//将需要写入的内容编码

                            //写入文件对应的内容
                            int count = 0;
                            // Writes every list entry followed by "\r\n"; n records give n lines.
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

                            // The writer is flushed so its encoded output reaches the file before
                            // the streams close.
                            osw.flush();
                            osw.close();
                            } finally {
                                fos.close();
                            }

                        } catch (FileNotFoundException e) {
                            // A missing or unwritable saveDir lands here; the error is only
                            // logged.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty list removes the file, keeping the file in step with the list.
                        activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                    }
                } else {
                    activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown when the trimmed name is empty.
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
