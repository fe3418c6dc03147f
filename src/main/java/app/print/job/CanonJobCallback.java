/*
 * Job callback of the Canon print SDK pipeline: PrintJobManager hands it the job and the job's new
 * status each time the status changes (CanonPrintJobListener).
 */
package app.print.job;

import jp.co.canon.android.print.ij.sdk.CanonPrintJob;

public abstract class CanonJobCallback {

    public abstract void onCallback(CanonPrintJob printJob, CanonPrintStatus status);
}
