/*
 * Cancel button handler for the trapezoid input dialog. It only dismisses inputDialog and does not
 * hide the keyboard.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.TrapezoidActivity;

public class TrapezoidInputCancelListener implements View.OnClickListener {
    public final TrapezoidActivity activity;

    public TrapezoidInputCancelListener(TrapezoidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.inputDialog.dismiss();
    }
}
