/*
 * A dialog click listener that does nothing on click; the activity passed to its constructor is
 * not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener2(RoundedRectangleActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
