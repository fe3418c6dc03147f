/*
 * STAND-IN for the Canon print SDK's print job. start reads the image from its
 * Uri, hands it to the printer, which accepts it, and reports the job's status on the main
 * thread: printing (1), then finished (2), or error (-1) when the image cannot be read.
 */
package jp.co.canon.android.print.ij.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.print.job.CanonPrintStatus;
import app.print.job.CanonStatusCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CanonPrintJob {

    public final Context context;

    public final CanonPrintDeviceBase device;

    public final Uri image;

    public volatile boolean finished;

    public CanonPrintJob(Context context, CanonPrintDeviceBase device, Uri image) {
        this.context = context;
        this.device = device;
        this.image = image;
    }

    public boolean isFinished() {
        return finished;
    }

    public void start(final CanonStatusCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(() -> callback.onStatusChanged(new CanonPrintStatus(1)));
            int state;
            try (InputStream in = context.getContentResolver().openInputStream(image)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                device.received.add(out.toByteArray());
                state = 2;
            } catch (Exception e) {
                state = -1;
            }
            finished = true;
            final int last = state;
            main.post(() -> callback.onStatusChanged(new CanonPrintStatus(last)));
        }).start();
    }
}
