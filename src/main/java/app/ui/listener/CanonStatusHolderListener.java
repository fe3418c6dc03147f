/*
 * Keeps the most recent Canon printer status in a device session. Each status callback overwrites
 * the session's status field, and nothing else is done with it here.
 */
package app.ui.listener;

import app.print.job.CanonPrintStatus;
import app.print.job.CanonStatusCallback;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

/**
 * Canon SDK 状态回调监听器
 */
public class CanonStatusHolderListener extends CanonStatusCallback {
    
    public final CustomPicCanonActivity.CanonDeviceSession holder;
    
    public CanonStatusHolderListener(CustomPicCanonActivity.CanonDeviceSession holder) {
        this.holder = holder;
    }
    
    @Override
    public void onStatusChanged(CanonPrintStatus printStatus) {
        holder.status = printStatus;
    }
}
