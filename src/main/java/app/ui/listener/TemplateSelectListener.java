/*
 * Applies the template picked from a list dialog. The JSON string at index 'which' in
 * activity.templates is parsed, and its width, height and radius strings are copied both into the
 * activity's text fields and into the three inputs. Each input takes focus in turn with the cursor
 * at the end of its text, so the radius input holds focus last.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class TemplateSelectListener implements DialogInterface.OnClickListener {
    public final RoundedRectangleActivity activity;

    public TemplateSelectListener(RoundedRectangleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            RoundedRectangleActivity activity = this.activity;
            // 'which' is the clicked row, so templates must be in dialog order. For example,
            // {"width":"70","height":"140","radius":"8"} fills 70, 140 and 8.
            JSONObject templateData = JSON.parseObject(activity.templates.get(which));
            activity.widthText = templateData.getString("width");
            activity.widthInput.setText(activity.widthText);
            activity.widthInput.requestFocus();
            activity.widthInput.setSelection(activity.widthInput.getText().length());
            activity.heightText = templateData.getString("height");
            activity.heightInput.setText(activity.heightText);
            activity.heightInput.requestFocus();
            activity.heightInput.setSelection(activity.heightInput.getText().length());
            activity.radiusText = templateData.getString("radius");
            activity.radiusInput.setText(activity.radiusText);
            activity.radiusInput.requestFocus();
            activity.radiusInput.setSelection(activity.radiusInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
