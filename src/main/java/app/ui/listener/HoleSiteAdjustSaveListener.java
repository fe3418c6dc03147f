/*
 * Saves the hole position adjustments under a name typed in a dialog. It closes the dialog if it
 * is showing, then builds a JSON record from the name and seven values read from the activity's
 * settings. The record is appended to the shared adjustRecords list, and the whole adjust_name
 * file in filesDir is rewritten with one record per line. An empty name shows the tip_input_empty
 * toast and saves nothing.
 */
package app.ui.listener;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.HoleSiteAdjustActivity;
import com.ixderex.phonecut_t.R;

import app.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 保存孔位调节参数监听器
 * 将参数记录写入 adjust_name 文件
 */
public class HoleSiteAdjustSaveListener implements View.OnClickListener {

    private final HoleSiteAdjustActivity activity;
    private final EditText text;

    public HoleSiteAdjustSaveListener(HoleSiteAdjustActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        // 关闭对话框
        Dialog dialog = activity.inputDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.inputDialog.dismiss();
        }

        String name = StringUtils.getText(text);
        if (!name.isEmpty()) {
            try {
                // 构建JSON对象
                JSONObject record = new JSONObject();
                record.put("name", name);
                // The JSON keys are fixed here; renaming one changes what is stored in adjust_name
                // for every later save.
                record.put("x_hole_position_tension", activity.settings.getXHolePositionTension());
                record.put("y_hole_position_tension", activity.settings.getYHolePositionTension());
                record.put("a_y_offset", activity.settings.getAYOffset());
                record.put("b_y_offset", activity.settings.getBYOffset());
                record.put("x_clamping_offset", activity.settings.getXClampingOffset());
                record.put("y_clamping_offset", activity.settings.getYClampingOffset());
                record.put("hole_site_force", activity.settings.getHoleSiteForce());
                String json = record.toJSONString();

                // 添加到记录列表
                AppConfig.getInstance().adjustNameList.add(json);

                // 保存到文件
                if (AppConfig.getInstance().adjustNameList != null && AppConfig.getInstance().adjustNameList.size() > 0) {
                    try {
                        File file = new File(activity.filesDir, "adjust_name");
                        // Opening the stream truncates the file, so every save rewrites all
                        // records rather than appending only the new one.
                        FileOutputStream stream = new FileOutputStream(file);
                        OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");

                        // 每条记录一行
                        for (int i = 0; i < AppConfig.getInstance().adjustNameList.size(); i++) {
                            writer.write(AppConfig.getInstance().adjustNameList.get(i));
                            // Each record ends with CRLF, including the last one.
                            writer.write("\r\n");
                        }

                        // 刷新并关闭
                        writer.flush();
                        writer.close();
                        stream.close();
                        // Every path through this try returns, whether the write succeeded or
                        // failed.
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                activity.toaster.deleteFile(activity.filesDir, "adjust_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.toaster.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
