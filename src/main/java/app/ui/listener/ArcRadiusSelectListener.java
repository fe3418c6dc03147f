/*
 * Handles a pick from a list dialog on the circle screen: the chosen entry of arcRadiusList is
 * parsed as JSON, and its ArcRadius value is copied into diameterText and shown in diameterInput.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.CircleActivity;

public class ArcRadiusSelectListener implements DialogInterface.OnClickListener {
    public final CircleActivity activity;

    public ArcRadiusSelectListener(CircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the tapped row index into arcRadiusList; a parse error or a bad index is
            // caught below and only printed.
            JSONObject jsonObject = JSON.parseObject(activity.arcRadiusList.get(which));
            activity.diameterText = jsonObject.getString("ArcRadius");
            activity.diameterInput.setText(activity.diameterText);
            activity.diameterInput.requestFocus();
            // The cursor goes after the last character so the user can keep typing after the
            // filled-in value.
            activity.diameterInput.setSelection(activity.diameterInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
