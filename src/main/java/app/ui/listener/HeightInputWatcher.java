/*
 * Updates the H1 label on each edit of the height field. When height, top radius and bottom radius
 * are all filled, it warns if the two radii together exceed the height by more than 1 mm. It also
 * copies both radius fields into the activity while checking.
 */
package app.ui.listener;

import android.text.Editable;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

/**
 * 高度输入监听器
 */
public class HeightInputWatcher implements android.text.TextWatcher {
    public final BangsActivity activity;
    
    public HeightInputWatcher(BangsActivity activity) {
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
        // Any parse failure, such as a lone decimal point, is swallowed here, so the label has
        // already updated but no warning is shown.
        try {
            // 获取高度值
            activity.height = activity.heightEdit.getText().toString().trim();
            
            // 更新高度显示
            activity.heightLabel.setText("H1 = " + activity.height + " mm");
            
            // 验证上下半径之和与总高度
            if (activity.height != null && activity.height.length() > 0) {
                // 获取底部半径
                activity.bottomRadius = activity.bottomRadiusEdit.getText().toString().trim();
                // 获取顶部半径
                activity.topRadius = activity.topRadiusEdit.getText().toString().trim();
                
                if (activity.bottomRadius != null && activity.bottomRadius.length() > 0 && 
                    activity.topRadius != null && activity.topRadius.length() > 0) {
                    
                    // 解析为双精度浮点数
                    Double h1 = Double.parseDouble(activity.height);
                    Double botR = Double.parseDouble(activity.bottomRadius);
                    Double topR = Double.parseDouble(activity.topRadius);
                    
                    // 上下半径之和超过总高度1mm以上时提示
                    Double tolerance = -1.0;
                    // Warns only when the result is below -1. Height 10 with radii 6 and 6 gives
                    // -2 and warns, while radii 5.5 and 5.4 give -0.9 and do not.
                    if (h1 - topR - botR < tolerance) {
                        // 提示信息：参数设置不符合实际
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        } catch (Exception e) {
            // 解析异常忽略
        }
    }
}
