/*
 * Confirms a value typed into the back-film cutting dialog. Each click dismisses the dialog and
 * hides the keyboard, and empty input stops there. While a Bluetooth or Wi-Fi link is up and mode
 * is enabled, the text goes into the force slot that AppConfig.cutType picks. It is then sent as a
 * THCF command through tipHelper and saved to preferences, and cutting is switched off. With no
 * link, codeText is reset to "0" and a disconnect toast is shown.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.config.AppConfig;
import app.util.StringUtils;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;
import com.ixderex.phonecut_t.R;

public class ConfirmInputClickListener implements View.OnClickListener
{
    public final BackFilmCuttingActivity activity;
    public final EditText inputText;

    public ConfirmInputClickListener(BackFilmCuttingActivity activity, EditText inputText) {
        this.activity = activity;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View view) {
        BackFilmCuttingActivity activity = this.activity;
        activity.dialog.dismiss();

        // peekDecorView can return null before the window has a decor view, so the keyboard is
        // hidden only when a window token is available.
        InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View peekDecorView = activity.getWindow().peekDecorView();
        if (null != peekDecorView) {
            manager.hideSoftInputFromWindow(peekDecorView.getWindowToken(), 0);
        }

        String text = StringUtils.getText(this.inputText);
        // Null or empty text ends the click here, leaving codeText and all device state unchanged.
        if (text != null && text.length() > 0) {
            activity.codeText.setText(text);
            if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                if (activity.modeEnabled) {
                    // A cutType of 1 or 4 takes the aForce branch, 2 takes bForce and 3 takes
                    // cForce. Any other value stores and sends nothing but still reaches
                    // setCutting(false).
                    if (AppConfig.getInstance().cutType != 1 && AppConfig.getInstance().cutType != 4) {
                        if (AppConfig.getInstance().cutType == 2) {
                            AppConfig.getInstance().bForce = text;
                            activity.codeText.setText(AppConfig.getInstance().bForce);
                            // The value and ";" are appended to the builder started with "THCF",
                            // so an entry of 120 gives a command ending in "120;".
                            String command = StringUtils.concat(StringUtils.newBuilder(activity.codeText, "THCF"), AppConfig.getInstance().bForce, ";");
                            activity.tipHelper.runTask(command);
                            // The preference key follows the slot, so "b_force" keeps the last
                            // value sent while cutType is 2.
                            activity.tipHelper.savePreference(activity.context, "b_force", AppConfig.getInstance().bForce);
                        } else if (AppConfig.getInstance().cutType == 3) {
                            AppConfig.getInstance().cForce = text;
                            activity.codeText.setText(AppConfig.getInstance().cForce);
                            String command = StringUtils.concat(StringUtils.newBuilder(activity.codeText, "THCF"), AppConfig.getInstance().cForce, ";");
                            activity.tipHelper.runTask(command);
                            activity.tipHelper.savePreference(activity.context, "c_force", AppConfig.getInstance().cForce);
                        }
                    } else {
                        AppConfig.getInstance().aForce = text;
                        activity.codeText.setText(AppConfig.getInstance().aForce);
                        String command = StringUtils.concat(StringUtils.newBuilder(activity.codeText, "THCF"), AppConfig.getInstance().aForce, ";");
                        activity.tipHelper.runTask(command);
                        activity.tipHelper.savePreference(activity.context, "a_force", AppConfig.getInstance().aForce);
                    }
                }

                // This runs whenever a link is up, even when modeEnabled is false and nothing was
                // sent.
                activity.setCutting(false);
            } else {
                activity.codeText.setText("0");
                StringUtils.moveCursorToEnd(activity.codeText);
                // useBluetooth only chooses the toast text here, because neither link is connected
                // on this path.
                if (AppConfig.getInstance().useBluetooth) {
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_disconnect));
                } else {
                    activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_disconnect));
                }
            }
        }

    }
}
