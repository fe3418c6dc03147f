/*
 * Fills the rectangle width and height fields from the preset picked in a dialog. Each preset is a
 * JSON string with width and height keys.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.RectangleActivity;

public class RectanglePresetListener implements DialogInterface.OnClickListener {
    public final RectangleActivity activity;

    public RectanglePresetListener(RectangleActivity rectangleActivity) {
        this.activity = rectangleActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject presetJson = JSON.parseObject(this.activity.presets.get(which));
            this.activity.widthText = presetJson.getString("width");
            this.activity.widthInput.setText(this.activity.widthText);
            // Each field is focused after filling and its cursor is moved to the end. Height goes
            // last, so it keeps focus. A bad index or bad JSON is caught and printed, possibly
            // after width was already set.
            this.activity.widthInput.requestFocus();
            this.activity.widthInput.setSelection(this.activity.widthInput.getText().length());
            this.activity.heightText = presetJson.getString("height");
            this.activity.heightInput.setText(this.activity.heightText);
            this.activity.heightInput.requestFocus();
            this.activity.heightInput.setSelection(this.activity.heightInput.getText().length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
