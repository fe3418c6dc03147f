/*
 * Closes the given password dialog on click; only the dialog is kept, and no input is read or
 * checked.
 */
package app.ui.listener;

import android.view.View;

import app.dialog.PasswordDialog;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

/**
 * 对话框关闭监听器（通用）
 */
public class DialogDismissListener implements View.OnClickListener {
    public final PasswordDialog dialog;
    
    public DialogDismissListener(TearingFoilCuttingActivity activity, PasswordDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
