/*
 * Fills the trapezoid screen's three inputs from the preset picked in a list dialog. The chosen
 * index selects a JSON string from the activity's presetList. Its height, buttom and top fields
 * are copied into the activity's stored values and into the matching text fields.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.phonecut_t.TrapezoidActivity;

/**
 * 预设选择对话框点击监听器
 * 选择预设后填充输入框
 */
public class TrapezoidPresetClickListener implements DialogInterface.OnClickListener {

    private final TrapezoidActivity activity;

    public TrapezoidPresetClickListener(TrapezoidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int idx) {
        try {
            // 解析选中的预设JSON
            String jsonStr = activity.presetList.get(idx);
            // Any exception from the lookup, the parse or a field update is caught below and
            // printed, so fields already filled stay filled.
            JSONObject preset = JSON.parseObject(jsonStr);

            // 填充高度值
            activity.heightText = preset.getString("height");
            activity.heightInput.setText(activity.heightText);
            activity.heightInput.requestFocus();
            // Puts the cursor at the end of the new text; focus ends on the top field because it
            // is set last.
            activity.heightInput.setSelection(activity.heightInput.getText().length());

            // 填充底边宽度值
            activity.bottomLength = preset.getString("buttom");
            activity.bottomInput.setText(activity.bottomLength);
            activity.bottomInput.requestFocus();
            activity.bottomInput.setSelection(activity.bottomInput.getText().length());

            // 填充顶边宽度值
            activity.topLength = preset.getString("top");
            activity.topInput.setText(activity.topLength);
            activity.topInput.requestFocus();
            activity.topInput.setSelection(activity.topInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
