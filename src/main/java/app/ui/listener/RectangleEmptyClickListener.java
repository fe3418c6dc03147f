/*
 * Dialog button handler with an empty body, so a click does nothing here; it drops the activity
 * argument.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.RectangleActivity;

public class RectangleEmptyClickListener implements DialogInterface.OnClickListener {
    public RectangleEmptyClickListener(RectangleActivity rectangleActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
