/*
 * STAND-IN for the Epson ePrint SDK's print manager. startPrint sends the image
 * file named in EPSetting to the selected printer, which accepts it, and reports the result to the
 * listener on the main thread: 0 printed, -1 no printer selected or the file cannot be read.
 */
package com.epson.isv.eprinterdriver.Ctrl;

import android.os.Handler;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

public class EPrintManager {

    public interface PrintListener {
        void onPrintFinished(int result);
    }

    private static final EPrintManager INSTANCE = new EPrintManager();

    public volatile boolean busy;

    public PrintListener listener;

    public static EPrintManager instance() {
        return INSTANCE;
    }

    public boolean isPrintBusy() {
        return busy;
    }

    public void setPrintListener(PrintListener listener) {
        this.listener = listener;
    }

    public void startPrint() {
        busy = true;
        final EPSetting setting = EPSetting.instance();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int result;
            try {
                if (setting.selectedPrinter == null) {
                    result = -1;
                } else {
                    setting.selectedPrinter.received.add(Files.readAllBytes(Paths.get(setting.temporaryImageFilePath)));
                    result = 0;
                }
            } catch (Exception e) {
                result = -1;
            }
            busy = false;
            final int done = result;
            final PrintListener l = listener;
            if (l != null) {
                main.post(() -> l.onPrintFinished(done));
            }
        }).start();
    }
}
