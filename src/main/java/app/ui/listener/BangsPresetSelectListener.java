/*
 * Fills the bangs screen's seven size fields from a saved preset when a row is picked in a list
 * dialog. The chosen entry is a JSON string. Each value is stored both in the activity's String
 * field and in the matching EditText, and focus and cursor move to that field's end.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.BangsActivity;

public class BangsPresetSelectListener implements DialogInterface.OnClickListener {
    public final BangsActivity activity;

    public BangsPresetSelectListener(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the tapped row and indexes presetList directly, so the dialog's rows must
            // follow the order of that list.
            JSONObject obj = JSON.parseObject(this.activity.presetList.get(which));
            // Keys are read one by one just before use, so the order below decides which fields
            // are already updated when a later step fails.
            this.activity.height = obj.getString("height");
            this.activity.heightEdit.setText(this.activity.height);
            this.activity.heightEdit.requestFocus();
            this.activity.heightEdit.setSelection(this.activity.heightEdit.getText().length());
            this.activity.width = obj.getString("width");
            this.activity.widthEdit.setText(this.activity.width);
            this.activity.widthEdit.requestFocus();
            this.activity.widthEdit.setSelection(this.activity.widthEdit.getText().length());
            this.activity.radius = obj.getString("radius");
            this.activity.radiusEdit.setText(this.activity.radius);
            this.activity.radiusEdit.requestFocus();
            this.activity.radiusEdit.setSelection(this.activity.radiusEdit.getText().length());
            this.activity.notchHeight = obj.getString("notch_height");
            this.activity.notchHeightEdit.setText(this.activity.notchHeight);
            this.activity.notchHeightEdit.requestFocus();
            this.activity.notchHeightEdit.setSelection(this.activity.notchHeightEdit.getText().length());
            this.activity.notchWidth = obj.getString("notch_width");
            this.activity.notchWidthEdit.setText(this.activity.notchWidth);
            this.activity.notchWidthEdit.requestFocus();
            this.activity.notchWidthEdit.setSelection(this.activity.notchWidthEdit.getText().length());
            this.activity.bottomRadius = obj.getString("btm_radius");
            this.activity.bottomRadiusEdit.setText(this.activity.bottomRadius);
            this.activity.bottomRadiusEdit.requestFocus();
            this.activity.bottomRadiusEdit.setSelection(this.activity.bottomRadiusEdit.getText().length());
            this.activity.topRadius = obj.getString("top_radius");
            this.activity.topRadiusEdit.setText(this.activity.topRadius);
            this.activity.topRadiusEdit.requestFocus();
            // Focus moves field by field, so after a full load it rests on topRadiusEdit with the
            // cursor at the end.
            this.activity.topRadiusEdit.setSelection(this.activity.topRadiusEdit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
