/*
 * Status callback of the Canon print SDK: told every status the SDK reads from a printer or a
 * running job (PrintJobObserver, CanonStatusHolderListener).
 */
package app.print.job;

public abstract class CanonStatusCallback {

    public abstract void onStatusChanged(CanonPrintStatus status);
}
