/*
 * Dialog button handler for the hole site screen that does nothing and ignores the activity it is
 * built with.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.HoleSiteAdjustActivity;

public class HoleSiteEmptyClickListener implements DialogInterface.OnClickListener {
    public HoleSiteEmptyClickListener(HoleSiteAdjustActivity holeSiteAdjustActivity) {
    }

    @Override
    public void onClick(DialogInterface dia, int which) {
    }
}
