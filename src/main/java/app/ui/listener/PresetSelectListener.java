/*
 * Fills the drop-shape editor from a preset chosen in a dialog list. The tapped index selects a
 * JSON string from activity.presets. For each of seven keys, the value is stored in the matching
 * text field and shown in the matching input, with the cursor moved to the end.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.DropShapeActivity;

/**
 * 预设菜单点击回调处理类
 */
public class PresetSelectListener implements DialogInterface.OnClickListener {
    public final DropShapeActivity activity;

    public PresetSelectListener(DropShapeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // If parsing fails or an input throws, the catch skips the remaining steps, so fields
            // already set keep their new values and later ones keep their old values.
            JSONObject jsonObject = JSON.parseObject(activity.presets.get(i));
            activity.heightText = jsonObject.getString("height");
            activity.heightInput.setText(activity.heightText);
            // Each input takes focus in turn before its cursor is placed, so after all seven the
            // focus rests on topRadiusInput.
            activity.heightInput.requestFocus();
            activity.heightInput.setSelection(activity.heightInput.getText().length());

            activity.widthText = jsonObject.getString("width");
            activity.widthInput.setText(activity.widthText);
            activity.widthInput.requestFocus();
            activity.widthInput.setSelection(activity.widthInput.getText().length());

            activity.radiusText = jsonObject.getString("radius");
            activity.radiusInput.setText(activity.radiusText);
            activity.radiusInput.requestFocus();
            activity.radiusInput.setSelection(activity.radiusInput.getText().length());

            activity.notchHeightText = jsonObject.getString("notch_height");
            activity.notchHeightInput.setText(activity.notchHeightText);
            activity.notchHeightInput.requestFocus();
            activity.notchHeightInput.setSelection(activity.notchHeightInput.getText().length());

            activity.notchWidthText = jsonObject.getString("notch_width");
            activity.notchWidthInput.setText(activity.notchWidthText);
            activity.notchWidthInput.requestFocus();
            activity.notchWidthInput.setSelection(activity.notchWidthInput.getText().length());

            // Here the JSON key differs from the field names: btm_radius feeds bottomRadiusText
            // and btmRadiusInput.
            activity.bottomRadiusText = jsonObject.getString("btm_radius");
            activity.btmRadiusInput.setText(activity.bottomRadiusText);
            activity.btmRadiusInput.requestFocus();
            activity.btmRadiusInput.setSelection(activity.btmRadiusInput.getText().length());

            activity.topRadiusText = jsonObject.getString("top_radius");
            activity.topRadiusInput.setText(activity.topRadiusText);
            activity.topRadiusInput.requestFocus();
            activity.topRadiusInput.setSelection(activity.topRadiusInput.getText().length());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
