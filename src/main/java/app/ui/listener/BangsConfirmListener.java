/*
 * Dialog button callback that calls BangsActivity.clearPresets on the held activity whichever
 * button was pressed; the which argument is never read.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsConfirmListener implements DialogInterface.OnClickListener {
    public final BangsActivity activity;

    public BangsConfirmListener(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BangsActivity.clearPresets(activity);
    }
}
