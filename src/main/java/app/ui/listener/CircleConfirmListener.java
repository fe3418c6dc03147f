/*
 * Dialog button handler that clears the circle activity's presets through a static helper,
 * whatever button index is passed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.CircleActivity;

public class CircleConfirmListener implements DialogInterface.OnClickListener {
    public final CircleActivity activity;

    public CircleConfirmListener(CircleActivity circleActivity) {
        this.activity = circleActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CircleActivity.clearPresets(this.activity);
    }
}
