/*
 * Saves the current rounded-rectangle dimensions as a named custom template when the save dialog's
 * button is pressed. The trimmed name, a type of 3, and the activity's width, height and radius
 * texts parsed as doubles go into a JSON object. That object's string is appended to the shared
 * customNameList, and the whole list is then rewritten to the custom_name file in the activity's
 * files directory.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.RoundedRectangleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import app.config.AppConfig;

public class NameSaveClickListener implements View.OnClickListener {
    public final RoundedRectangleActivity activity;
    public final EditText nameInput;

    public NameSaveClickListener(RoundedRectangleActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the name is checked, so an empty name also closes it and
        // then only shows a toast.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
        // 获取输入的名称
        String customName = StringUtils.trimmedText(nameInput);

        if(!customName.isEmpty()) {
            try {
                // 创建JSON对象保存自定义参数
                JSONObject selectedTemplate = new JSONObject();
                selectedTemplate.put("type", 3);
                selectedTemplate.put("name", customName);  // 使用输入的名称
                // A non-numeric width, height or radius text throws here and the outer catch
                // prints it, so nothing is added or written.
                selectedTemplate.put("width", Double.parseDouble(activity.widthText));
                selectedTemplate.put("height", Double.parseDouble(activity.heightText));
                selectedTemplate.put("radius", Double.parseDouble(activity.radiusText));

                String entryString = selectedTemplate.toJSONString();
                AppConfig.getInstance().customNameList.add(entryString);

                // 保存到文件
                if (AppConfig.getInstance().customNameList != null && AppConfig.getInstance().customNameList.size() > 0) {
                    try {
                        File storagePath = new File(activity.filesDir, "custom_name");
                        // The file is opened without append, so each save replaces it with the
                        // full list: one JSON string per line, each ended by CRLF, in UTF-8.
                        FileOutputStream fileInputStream = new FileOutputStream(storagePath);
                        OutputStreamWriter outputStream = new OutputStreamWriter(fileInputStream, "UTF-8");
                        for (int i = 0; i < AppConfig.getInstance().customNameList.size(); i++) {
                            outputStream.write(AppConfig.getInstance().customNameList.get(i));
                            outputStream.write("\r\n");
                        }
                        outputStream.flush();
                        outputStream.close();
                        fileInputStream.close();

                    } catch (FileNotFoundException ffe) {
                        ffe.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }else{
                    activity.tipHelper.deleteFile(activity.filesDir, "custom_name");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 名称为空的处理
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
