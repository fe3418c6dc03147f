package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.HoleSiteAdjustActivity;

public class HoleSiteApplyListener implements DialogInterface.OnClickListener {
    public final HoleSiteAdjustActivity activity;

    public HoleSiteApplyListener(HoleSiteAdjustActivity holeSiteAdjustActivity) {
        this.activity = holeSiteAdjustActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Delegates to the static clearAdjustRecords for every button, because which is ignored.
        HoleSiteAdjustActivity.clearAdjustRecords(this.activity);
    }
}
