/*
 * Saves the current drop-shape dimensions under the name the user typed. The values are packed
 * into a JSON object with type 6 and added to AppConfig's in-memory customNames list. The whole
 * list is then rewritten to the custom_name file in the activity's data directory, one JSON string
 * per line. An empty name shows a tip instead.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;

import app.config.AppConfig;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.DropShapeActivity;
import com.ixderex.phonecut_t.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SaveShapeClickListener implements View.OnClickListener {
    public final DropShapeActivity activity;
    public final EditText nameInput;

    public SaveShapeClickListener(DropShapeActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(View v) {
        // The save dialog is closed before the name is checked, so an empty name shows the tip
        // after the dialog is already gone.
        if (activity.saveDialog != null && activity.saveDialog.isShowing()) {
            activity.saveDialog.dismiss();
        }

        String loginAccount = StringUtils.trimmedText(nameInput);
        if (!loginAccount.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                object.put("type", 6);
                object.put("name", loginAccount);

                // Every dimension text must parse as a number. An empty or non-numeric field
                // throws here, before the add below, so nothing is stored or written and the error
                // is only logged.
                object.put("height", Double.parseDouble(activity.heightText));
                object.put("width", Double.parseDouble(activity.widthText));

                object.put("radius", Double.parseDouble(activity.radiusText));
                object.put("notch_height", Double.parseDouble(activity.notchHeightText));
                object.put("notch_width", Double.parseDouble(activity.notchWidthText));

                object.put("btm_radius", Double.parseDouble(activity.bottomRadiusText));
                object.put("top_radius", Double.parseDouble(activity.topRadiusText));

                String s = object.toJSONString();

                // Names are not checked for duplicates, so saving the same name twice stores two
                // entries.
                AppConfig.getInstance().customNameList.add(s);
                if (AppConfig.getInstance().customNameList != null && AppConfig.getInstance().customNameList.size() > 0) {
                    try {
                        File file = new File(activity.dataDir, "custom_name");

                        // The file is opened without append, so each save replaces it with the
                        // full list and keeps the file in step with customNames.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
                            // one JSON shape per line
                            for (int i = 0; i < AppConfig.getInstance().customNameList.size(); i++) {
                                outputStreamWriter.write(AppConfig.getInstance().customNameList.get(i));
                                outputStreamWriter.write("\r\n");
                            }
                            outputStreamWriter.flush();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.tipHelper.deleteFile(activity.dataDir, "custom_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));

        }
    }
}
