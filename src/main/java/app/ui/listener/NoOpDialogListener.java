/*
 * Dialog button handler that does nothing on click, so any effect of the press comes from the
 * dialog itself.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ixderex.phonecut_t.TrapezoidActivity;

/**
 * 对话框空操作监听器
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {
    
    public NoOpDialogListener(TrapezoidActivity activity) {
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 空操作
    }
}
