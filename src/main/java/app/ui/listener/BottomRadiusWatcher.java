package app.ui.listener;

import android.text.Editable;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BangsActivity;

/**
 * 底部半径输入监听器
 */
public class BottomRadiusWatcher implements android.text.TextWatcher {
    public final BangsActivity activity;
    
    public BottomRadiusWatcher(BangsActivity activity) {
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
    
    /**
     * Copies the edit box text into activity.bottomRadius on every change, with no number check. For
     * example, "3.5" shows "BOT_R = 3.5 mm".
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // 更新底部半径值显示
        activity.bottomRadius = StringUtils.getText(activity.bottomRadiusEdit);
        activity.botRLabel.setText(StringUtils.builder("BOT_R = ")
                .append(activity.bottomRadius).append(" mm")
                .toString());
    }
}
