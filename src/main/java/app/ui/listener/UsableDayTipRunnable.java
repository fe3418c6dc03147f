/*
 * Runnable for ClassifyActivity that, while AppConfig.autoRechargeOpen is set, reads the stored
 * now_usable_day preference and shows a toast with that day count once it is 30 or less.
 */
package app.ui.listener;

import app.config.AppConfig;

import com.ixderex.phonecut_t.ClassifyActivity;
import com.ixderex.phonecut_t.R;

public class UsableDayTipRunnable implements Runnable{
    public final ClassifyActivity activity;

    public UsableDayTipRunnable(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(AppConfig.getInstance().autoRechargeOpen){
            // parseInt throws NumberFormatException on a null or non-numeric value, and nothing
            // here catches it.
            int u_day = Integer.parseInt(activity.prefs.getPreference(activity, "now_usable_day"));
            // warn when 30 or fewer usable days remain
            if(u_day<=30){
                // E.g. 12 days gives tip11 + "12" + show_state45 + "," + tip12.
                String tip = activity.getString(R.string.consumable_code_tip11)+u_day+activity.getString(R.string.show_state45)+","+activity.getString(R.string.consumable_code_tip12);
                activity.tipHelper.showToast(tip);
            }
        }
    }
}
