/*
 * Runs one Canon print job: start() hands the job a PrintJobObserver, which passes each change of
 * the job's status on to callback together with printJob.
 */
package app.print.job;

import jp.co.canon.android.print.ij.sdk.CanonPrintJob;

public class PrintJobManager {

    public final CanonPrintJob printJob;

    public final CanonJobCallback callback;

    public PrintJobManager(CanonPrintJob printJob, CanonJobCallback callback) {
        this.printJob = printJob;
        this.callback = callback;
    }

    public void start() {
        printJob.start(new PrintJobObserver(this));
    }
}
