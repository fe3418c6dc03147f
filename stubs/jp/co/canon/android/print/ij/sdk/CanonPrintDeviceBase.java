/*
 * STAND-IN for the Canon print SDK's printer (the SDK is not available). A printer
 * that accepts every job: CanonPrintJob.start hands it the job's image bytes, which it keeps in
 * received, and it reports its status (idle) to the callback set by setStatusCallback.
 */
package jp.co.canon.android.print.ij.sdk;

import android.os.Handler;
import android.os.Looper;

import app.print.job.CanonPrintStatus;
import app.print.job.CanonStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CanonPrintDeviceBase {

    public final String ipAddress;

    public final String modelName;

    /** The image of every job this printer accepted, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    public CanonPrintDeviceBase(String ipAddress, String modelName) {
        this.ipAddress = ipAddress;
        this.modelName = modelName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getModelName() {
        return modelName;
    }

    /** Reports the printer's status (idle) to callback, on the main thread. */
    public void setStatusCallback(final CanonStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onStatusChanged(new CanonPrintStatus(0)));
    }
}
