/*
 * Warns when the remaining usable days are low, but only while auto recharge is open.
 */
package app.ui.listener;

import app.config.AppConfig;

import com.ixderex.phonecut_t.ClassifyActivity;
import com.ixderex.phonecut_t.R;

/**
 * 可用天数检查任务
 */
public class UsableDaysCheckRunnable implements Runnable {
    
    public final ClassifyActivity activity;
    
    public UsableDaysCheckRunnable(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 限制使用时检查可用天数
        if (AppConfig.getInstance().autoRechargeOpen) {
            // The stored value is parsed with Integer.parseInt, so a non-numeric or missing entry
            // throws out of run.
            int usableDays = Integer.parseInt(activity.prefs.getPreference(activity,"now_usable_day"));
            // The limit is inclusive: 30 days warns, 31 does not.
            if (usableDays <= 30) {
                String msg = activity.getString(R.string.consumable_code_tip11) + usableDays + activity.getString(R.string.show_state45) + "," + activity.getString(R.string.consumable_code_tip12);
                activity.tipHelper.showToast(msg);
            }
        }
    }
}
