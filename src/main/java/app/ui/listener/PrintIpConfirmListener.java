/*
 * Saves a print address typed into a popup dialog on the UV picture screen. Non-empty text goes
 * into AppConfig.printIp, is shown in ipLabel and is written to preferences under the key printIp;
 * empty text gets the tip_input_empty toast.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.config.AppConfig;
import app.dialog.PopupDialog;

import com.ixderex.phonecut_t.CustomPicUvActivity;
import com.ixderex.phonecut_t.R;

public class PrintIpConfirmListener implements View.OnClickListener {
    public final CustomPicUvActivity activity;
    public final PopupDialog dialog;
    public final EditText inputText;

    public PrintIpConfirmListener(CustomPicUvActivity activity, PopupDialog popupDialog, EditText editText) {
        this.activity = activity;
        this.dialog = popupDialog;
        this.inputText = editText;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.tipHelper.hideKeyboard();
        String p_ip = inputText.getText().toString();

        // The only test is for non-empty text, so a string holding just a space counts as input
        // and is stored as it is.
        if (null != p_ip
                && p_ip.length() > 0) {
            AppConfig.getInstance().printIp = p_ip;

            // The label shows the address followed by a fixed 190mm*120mm size.
            activity.ipLabel.setText("IP:" + p_ip + "   190mm*120mm");
            activity.tipHelper.savePreference(activity.getApplicationContext(), "printIp",
                    AppConfig.getInstance().printIp);
        } else {
            activity.tipHelper.showToast(activity.getString(R.string.tip_input_empty));
        }
    }
}
