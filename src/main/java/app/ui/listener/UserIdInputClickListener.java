/*
 * Confirm action of the parameter screen's user-ID dialog. It closes the dialog, hides the
 * keyboard and stores the typed text in pendingText. When BLE or Wi-Fi is connected it also sends
 * that text as a USERREID command.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.config.AppConfig;

import app.util.StringUtils;

import com.ixderex.phonecut_t.ParmSet2Activity;

public class UserIdInputClickListener implements View.OnClickListener {
    private final ParmSet2Activity activity;
    private final EditText text;

    public UserIdInputClickListener(ParmSet2Activity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        this.activity.resetDialog.dismiss();
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.activity.getWindow().peekDecorView();
        // peekDecorView returns null when the window has no decor yet, and in that case hiding the
        // keyboard is skipped.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        this.activity.pendingText = StringUtils.getText(this.text);
        // pendingText is stored even with no link, but then nothing is sent; typing "A12" while
        // connected sends "USERREID:A12;".
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            this.activity.commandHelper.runTask(
                    StringUtils.builder("USERREID:").append(this.activity.pendingText).append(";").toString());
        }
    }
}
