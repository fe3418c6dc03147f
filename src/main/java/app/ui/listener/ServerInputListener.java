/*
 * Handles the confirm click of the server address dialog on the login screen. The dialog is closed
 * first. A non-empty address then sets the line type to 3 and is stored both in the app config and
 * under the keys line and server_address. The user name and password are read next; when both are
 * filled, a loading dialog appears and the login request is sent.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;
import app.util.DateUtils;

import com.ixderex.phonecut_t.LoginActivity;
import com.ixderex.phonecut_t.R;

/**
 * 登录界面输入服务器地址的监听器
 */
public class ServerInputListener implements View.OnClickListener {
    private final LoginActivity activity;
    private final EditText text;

    public ServerInputListener(LoginActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        if (activity.serverDialog != null && activity.serverDialog.isShowing()) {
            activity.serverDialog.dismiss();
        }

        String server = StringUtils.getText(text);
        // An empty address saves nothing and leaves the line type unchanged; only the empty-input
        // tip is shown.
        if (!server.isEmpty()) {
            // 参数初始化：线路设为3，并保存服务器地址
            AppConfig.getInstance().lineType = 3;
            activity.tipHelper.savePreference(activity, "line", "3");
            AppConfig.getInstance().serverAddress = server;
            activity.tipHelper.savePreference(activity, "server_address", server);
            activity.userName = StringUtils.getText(activity.userInput);
            activity.password = StringUtils.getText(activity.passwordInput);
            activity.tipHelper.hideKeyboard();

            // The address is already saved at this point, so an empty user name or password only
            // skips the login, not the server change.
            if (activity.userName.length() > 0 && activity.password.length() > 0) {
                activity.loadingDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.tip_logging), true);
                activity.loadingDialog.show();
                activity.sendLoginRequest();
            } else {
                activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
            }
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }

    }
}
