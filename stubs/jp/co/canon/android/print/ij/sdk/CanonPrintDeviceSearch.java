/*
 * STAND-IN for the Canon print SDK's printer search on the local network. There
 * is no network to search here: start reports one printer, a CanonPrintDeviceBase at 127.0.0.1
 * that accepts every job, and then the end of the search, from a worker thread.
 */
package jp.co.canon.android.print.ij.sdk;

import android.content.Context;

public class CanonPrintDeviceSearch {

    public interface Callback {
        void onDeviceFound(CanonPrintDeviceBase device);

        void onSearchEnd();
    }

    public final Context context;

    public CanonPrintDeviceSearch(Context context) {
        this.context = context;
    }

    public void start(final Callback callback) {
        new Thread(() -> {
            callback.onDeviceFound(new CanonPrintDeviceBase("127.0.0.1", "Canon SELPHY (stand-in)"));
            callback.onSearchEnd();
        }).start();
    }
}
