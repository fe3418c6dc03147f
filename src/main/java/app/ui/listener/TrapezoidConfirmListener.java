/*
 * Confirm button for the trapezoid page dialog. Any press clears the page's presets through the
 * static TrapezoidActivity.clearPresets, whichever button value is passed.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.TrapezoidActivity;

/**
 * 梯形页面确认对话框监听器
 */
public class TrapezoidConfirmListener implements DialogInterface.OnClickListener {
    
    public final TrapezoidActivity activity;
    
    public TrapezoidConfirmListener(TrapezoidActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        TrapezoidActivity.clearPresets(activity);
    }
}
