/*
 * Dialog button handler that does nothing, and it does not keep the activity passed to its
 * constructor.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleEmptyClickListener implements DialogInterface.OnClickListener {
    public CircleEmptyClickListener(CircleActivity circleActivity) {
    }

    @Override
    public void onClick(DialogInterface dia, int which) {
    }
}
