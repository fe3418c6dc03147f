/*
 * Keeps the bangs screen's heightValue and its H2 label in step with the height input, rebuilding
 * the label after every edit.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BangsActivity;

/**
 * 高度输入框文本监听器
 * 实时更新高度值和显示标签
 */
public class BangsHeightWatcher implements TextWatcher {

    private final BangsActivity activity;

    public BangsHeightWatcher(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不使用
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 不使用
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 获取新的高度值
        activity.notchHeight = StringUtils.getText(activity.notchHeightEdit);
        // 更新显示标签
        activity.notchHeightLabel.setText(StringUtils.builder("H2 = ")
                .append(activity.notchHeight).append(" mm").toString());
    }
}
