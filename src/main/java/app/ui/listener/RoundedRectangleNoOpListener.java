/*
 * A dialog click listener that does nothing on click; the activity passed to its constructor is
 * not kept.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

public class RoundedRectangleNoOpListener implements DialogInterface.OnClickListener {
    public RoundedRectangleNoOpListener(RoundedRectangleActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
