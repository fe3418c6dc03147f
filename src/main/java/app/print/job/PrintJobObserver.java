/*
 * Passes a status to the owning PrintJobManager's callback, together with its printJob, only when
 * it differs from the last status passed on. Locking on this observer makes the compare-and-store
 * of current atomic.
 */
package app.print.job;

public class PrintJobObserver extends CanonStatusCallback {

    public final PrintJobManager owner;

    public CanonPrintStatus current;

    public PrintJobObserver(PrintJobManager manager) {
        owner = manager;
    }

    @Override
    public void onStatusChanged(CanonPrintStatus status) {
        synchronized (PrintJobObserver.this) {
            // 直前と異なる場合コールバック処理する
            if (current == null || !current.equals(status)) {
                current = status;
                if (owner.callback != null) {
                    owner.callback.onCallback(owner.printJob, status);
                }
            }
        }
    }

}
