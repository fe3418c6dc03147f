/*
 * Gates the hole position adjust page behind a password. The click closes the dialog and compares
 * the typed text with the password given at construction. It then either opens the page or shows
 * an error toast.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.dialog.PasswordDialog;

import app.util.StringUtils;

import com.ixderex.phonecut_t.HoleSiteAdjustActivity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

/**
 * 开孔位置调整密码验证监听器
 */
public class HoleSitePasswordListener implements View.OnClickListener {
    
    public final PasswordDialog dialog;
    public final TearingFoilCuttingActivity activity;
    public final EditText input;
    public final String password;
    
    public HoleSitePasswordListener(TearingFoilCuttingActivity activity, 
                                   PasswordDialog dialog, EditText input, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.password = password;
    }
    
    /**
     * The dialog closes before the check, so a wrong password also dismisses it and the dialog has
     * to be opened again to retry.
     */
    @Override
    public void onClick(View view) {
        // 关闭对话框
        dialog.dismiss();
        // 获取输入的密码
        String inputPassword = StringUtils.getText(input);
        // 密码验证
        if (inputPassword.equals(password)) {
            // 密码正确，跳转到开孔位置调整页面
            Intent intent = new Intent(activity, HoleSiteAdjustActivity.class);
            // The match is an exact String.equals, so case counts; the current page is not
            // finished, so going back returns to it.
            activity.startActivity(intent);
        } else {
            // 密码错误，提示用户
            activity.tipHelper.showToast(activity.getString(R.string.error_incorrect_pass));
        }
    }
}
