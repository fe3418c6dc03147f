/*
 * Callback for the server-line test that runs before login. On success it stores the chosen line
 * index in AppConfig and in preferences. Then, on the UI thread, it reads the user name and
 * password fields and either sends the login request or shows an empty-field toast. On failure it
 * dismisses any showing loading dialog and shows a network error toast in English or Chinese,
 * depending on AppConfig.useEnglish.
 */
package app.ui.listener;

import app.config.AppConfig;
import app.config.ServerLineManager;

import app.util.StringUtils;

import com.ixderex.phonecut_t.LoginActivity;
import com.ixderex.phonecut_t.R;

/**
 * 线路选择回调
 * 保存选中的线路后继续登录流程，网络错误时给出提示
 */
public class LoginCallback implements ServerLineManager.LineTestCallback {

    private final LoginActivity activity;

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int lineIndex) {
        AppConfig.getInstance().lineType = lineIndex;
        // Saved before the credential check, so the line choice persists even when login does not
        // go ahead.
        activity.tipHelper.savePreference(activity, "line", String.valueOf(lineIndex));
        // View reads and toasts are posted with runOnUiThread, so they run on the main thread
        // whichever thread calls this callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.userName = StringUtils.getText(activity.userInput);
                activity.password = StringUtils.getText(activity.passwordInput);
                activity.tipHelper.hideKeyboard();
                // Both fields must be non-empty. The loading dialog is closed here because no
                // request will follow to close it.
                if (activity.userName.isEmpty() || activity.password.isEmpty()) {
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.cancel();
                    }
                    activity.tipHelper.showToast(activity.getString(R.string.tip_user_pass_not_empty));
                } else {
                    activity.sendLoginRequest();
                }
            }
        });
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                if (AppConfig.getInstance().useEnglish) {
                    activity.tipHelper.showToast(activity.getString(R.string.error_networt) + ",please check if the network is working properly, or try using other login methods");
                } else {
                    activity.tipHelper.showToast(activity.getString(R.string.error_networt) + "，请检查网络是否正常，或尝试使用其它登录方式");
                }
            }
        });
    }
}
