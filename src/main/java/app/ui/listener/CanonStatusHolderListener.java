package app.ui.listener;

import c.a.a.a.a.a.c.e_2;
import c.a.a.a.a.a.c.f_2;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

/**
 * Canon SDK 状态回调监听器
 */
public class CanonStatusHolderListener extends f_2 {
    
    public final CustomPicCanonActivity.CanonDeviceSession holder;
    
    public CanonStatusHolderListener(CustomPicCanonActivity.CanonDeviceSession holder) {
        this.holder = holder;
    }
    
    @Override
    public void a(e_2 printStatus) {
        // Only stores the latest status on the session; each call overwrites the previous one.
        holder.status = printStatus;
    }
}
