/*
 * Saves the current shape measurements under a name the user gives. The click closes the save
 * dialog if it is open and builds a JSON object with type 5, the name and seven dimensions parsed
 * from the activity's text fields. It appends this object to the shared AppConfig customNameList,
 * then rewrites the whole list to the custom_name file in customDir, one JSON string per line. An
 * empty name gets a toast and nothing is saved.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SaveCustomNameListener implements View.OnClickListener {
    public final BangsActivity activity;
    public final EditText inputText;

    public SaveCustomNameListener(BangsActivity activity, EditText editText) {
        this.activity = activity;
        this.inputText = editText;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the name is checked, so an empty name also closes it.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }
        String input_name = inputText.getText().toString();

        if (!input_name.isEmpty()) {
            try {
                JSONObject json_info = new JSONObject();
                json_info.put("type", 5);
                json_info.put("name", input_name);
                // Every dimension field must hold a number. One empty or non-numeric field throws,
                // the outer catch prints it, and nothing is added or written.
                json_info.put("height", Double.parseDouble(activity.height));
                json_info.put("width", Double.parseDouble(activity.width));
                json_info.put("radius", Double.parseDouble(activity.radius));
                json_info.put("notch_height", Double.parseDouble(activity.notchHeight));
                json_info.put("notch_width", Double.parseDouble(activity.notchWidth));
                json_info.put("btm_radius", Double.parseDouble(activity.bottomRadius));
                json_info.put("top_radius", Double.parseDouble(activity.topRadius));
                String save_line = json_info.toJSONString();
                // The entry joins the in-memory list before the file is written, so it stays in
                // the list even if the write below fails.
                AppConfig.getInstance().customNameList.add(save_line);

                if (null != AppConfig.getInstance().customNameList && AppConfig.getInstance().customNameList.size() > 0) {
                    // One JSON entry per line
                    FileOutputStream save_stream = null;
                    try {
                        File custom_file = new File(activity.customDir, "custom_name");
                        // FileOutputStream truncates the file, so each save writes every entry
                        // again rather than appending. For example, with three saved entries the
                        // file ends up with three lines, each ended by CR LF.
                        save_stream = new FileOutputStream(custom_file);
                        OutputStreamWriter out_stream = new OutputStreamWriter(save_stream, "UTF-8");

                        for (int i = 0; i < AppConfig.getInstance().customNameList.size(); i++) {
                            out_stream.write(AppConfig.getInstance().customNameList.get(i));
                            out_stream.write("\r\n");
                        }
                        out_stream.flush();
                        out_stream.close();
                        save_stream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (save_stream != null) {
                            try {
                                // This second close also runs after the normal close above, and it
                                // makes sure the stream is released when a write fails partway.
                                save_stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    activity.tipHelper.deleteFile(activity.customDir, "custom_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
