/*
 * A dialog click listener whose onClick ignores the dialog and the button pressed and does
 * nothing.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.ModelListViewActivity;

public class NoopClickListener implements DialogInterface.OnClickListener {
    public NoopClickListener(ModelListViewActivity activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
