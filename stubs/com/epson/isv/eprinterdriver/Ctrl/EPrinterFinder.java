/*
 * STAND-IN for the Epson ePrint SDK's printer search. There is no network to
 * search here: startFindPrinter reports one printer that accepts every job, then the end of the
 * search, on the main thread, unless cancelFindPrinter came first.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import android.os.Handler;
import android.os.Looper;

public class EPrinterFinder {

    public interface FindListener {
        void onPrinterFound(EPPrinter printer);

        void onFindFinished();
    }

    public volatile boolean cancelled;

    public void startFindPrinter(final FindListener listener) {
        cancelled = false;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (!cancelled) {
                listener.onPrinterFound(new EPPrinter("Epson SureColor (stand-in)", "127.0.0.1"));
                listener.onFindFinished();
            }
        });
    }

    public void cancelFindPrinter() {
        cancelled = true;
    }
}
