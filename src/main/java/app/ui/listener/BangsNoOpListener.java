/*
 * Dialog click handler that does nothing; the BangsActivity given to its constructor is ignored.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsNoOpListener implements DialogInterface.OnClickListener {
    public BangsNoOpListener(BangsActivity bangsActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
