/*
 * Saves the trapezoid on screen as a named custom shape. A click closes the save dialog and reads
 * the name. It builds a JSON record with type 4 and the parsed height, "buttom" and "top" values,
 * appends it to AppConfig.customNameList, and rewrites the "custom_name" file in saveDir with one
 * record per line. An empty name only shows a toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TrapezoidActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TrapezoidSaveListener implements View.OnClickListener {

    /**
     * Supplies heightValue, bottomValue, topValue, saveDir, saveDialog and utils.
     */
    public final TrapezoidActivity activity;
    public final EditText input;

    public TrapezoidSaveListener(TrapezoidActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed up front, so it closes on both the saving path and the empty-name
        // path.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
        String name = StringUtils.trimmedText(input);
        if (!name.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                //类型 1.圆  2. 矩形  4.梯形
                jsonObject.put("type", 4);
                //名称
                jsonObject.put("name", name);
                // All three sides are parsed before anything is stored; if any one is empty or
                // non-numeric, NumberFormatException reaches the outer catch and nothing is saved.
                // Example: height "30", bottom "50" and top "20" give 30.0, 50.0 and 20.0.
                jsonObject.put("height", Double.parseDouble(activity.heightText));
                // The key is written as "buttom", so anything reading these records must use that
                // exact key.
                jsonObject.put("buttom", Double.parseDouble(activity.bottomLength));
                jsonObject.put("top", Double.parseDouble(activity.topLength));
                String str = jsonObject.toJSONString();

                if (AppConfig.getInstance() == null) {
                    throw null;
                }
                // Added to memory first; if the file write fails, the in-memory list still holds
                // the record.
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
                            // Overwrite mode truncates the file, so each save writes out the whole
                            // list again.
                            File file = new File(activity.saveDir, "custom_name");
                            FileOutputStream fos = new FileOutputStream(file);

                            String encode = "UTF-8";
                            //写入文件的编码格式
                            OutputStreamWriter osw = new OutputStreamWriter(fos, encode);//将需要写入的内容编码
                            try {

                            int count = 0;
                            // One line per entry, each ending in "\r\n"; the bound is rechecked
                            // against the list size on every pass.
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

                            // The writer is flushed so all encoded text reaches the file before
                            // the streams close.
                            osw.flush();
                            } finally {
                                try {
                                    osw.close();
                                } finally {
                                    fos.close();
                                }
                            }

                        } catch (FileNotFoundException e) {
                            // A missing or unwritable saveDir ends up here, where it is only
                            // logged.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty list removes the file so it matches the list.
                        activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                    }
                } else {
                    activity.tipHelper.deleteFile(activity.saveDir, "custom_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown when no name was entered.
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
