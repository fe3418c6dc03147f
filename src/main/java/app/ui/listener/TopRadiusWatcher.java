package app.ui.listener;

import android.text.Editable;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BangsActivity;

/**
 * 顶部半径输入监听器
 */
public class TopRadiusWatcher implements android.text.TextWatcher {
    public final BangsActivity activity;
    
    public TopRadiusWatcher(BangsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // 空实现
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // 空实现
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        // 更新顶部半径值显示
        activity.topRadius = StringUtils.getText(activity.topRadiusEdit);
        // Copies the edit box text into activity.topRadius on every change, with no number check. For
        // example, "2" shows "TOP_R = 2 mm".
        activity.topRLabel.setText(StringUtils.builder("TOP_R = ")
                .append(activity.topRadius).append(" mm")
                .toString());
    }
}
