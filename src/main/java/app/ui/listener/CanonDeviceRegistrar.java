/*
 * Wraps a print device in a CanonDeviceSession, adds it to the owner activity's deviceList and
 * posts it to that activity's handler.
 */
package app.ui.listener;

import android.os.Message;

import com.ixderex.phonecut_t.CustomPicCanonActivity.CanonCallbackOwner;
import com.ixderex.phonecut_t.CustomPicCanonActivity.CanonDeviceSession;

import jp.co.canon.android.print.ij.sdk.CanonPrintDeviceBase;

public class CanonDeviceRegistrar implements Runnable {
    public final CanonCallbackOwner owner;
    public final CanonPrintDeviceBase device;

    public CanonDeviceRegistrar(CanonCallbackOwner owner, CanonPrintDeviceBase device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        CanonDeviceSession session = new CanonDeviceSession(device, null);
        owner.activity.deviceList.add(session);
        
        // The add happens first, so the session is already in the list when message 1024 reaches
        // the handler.
        Message msg = owner.activity.handler.obtainMessage(1024, session);
        owner.activity.handler.sendMessage(msg);
    }
}
