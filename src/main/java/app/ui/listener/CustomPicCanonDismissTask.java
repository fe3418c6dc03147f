/*
 * Runnable that cancels the Canon activity's loadingDialog, reached through the callback owner's
 * activity field, and only when the dialog exists and is showing, so running it more than once
 * does nothing extra.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.CustomPicCanonActivity;

public class CustomPicCanonDismissTask implements Runnable {

    public final CustomPicCanonActivity.CanonCallbackOwner outer;

    public CustomPicCanonDismissTask(CustomPicCanonActivity.CanonCallbackOwner owner) {
        this.outer = owner;
    }

    @Override
    public void run() {
        if (outer.activity.loadingDialog != null && outer.activity.loadingDialog.isShowing()) {
            outer.activity.loadingDialog.cancel();
        }
    }
}
