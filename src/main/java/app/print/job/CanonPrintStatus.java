/*
 * A printer or print-job status as the Canon print SDK reports it to a CanonStatusCallback. Only
 * compared (equals) and stored: PrintJobObserver passes a status on only when it differs from the
 * last one, and CanonStatusHolderListener keeps the device's latest one.
 */
package app.print.job;

public class CanonPrintStatus {

    /** 0 idle, 1 printing, 2 job finished, -1 error. */
    public final int state;

    public CanonPrintStatus(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CanonPrintStatus && ((CanonPrintStatus) o).state == state;
    }

    @Override
    public int hashCode() {
        return state;
    }

    @Override
    public String toString() {
        return "CanonPrintStatus(" + state + ")";
    }
}
