/*
 * Confirm handler for the printer IP popup. It closes the popup and hides the keyboard. If text
 * was entered, it stores that text as the print IP, shows it in the label, saves it as a
 * preference and refreshes the layout. Empty input only shows a toast.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;
import app.config.AppConfig;
import app.config.TipHelper;
import app.dialog.PopupDialog;

import com.ixderex.phonecut_t.CustomPicCanonActivity;
import com.ixderex.phonecut_t.R;

public class IpInputConfirmListener implements View.OnClickListener {
    public final CustomPicCanonActivity activity;
    public final PopupDialog dialog;
    public final EditText inputText;

    public IpInputConfirmListener(CustomPicCanonActivity activity, PopupDialog dialog, EditText inputText) {
        this.activity = activity;
        this.dialog = dialog;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.tipHelper.hideKeyboard();
        String text = StringUtils.getText(this.inputText);
        // Null and empty input both fall through to the toast, and the previous printIp in the
        // config is left unchanged.
        if (text != null && text.length() > 0) {
            AppConfig.getInstance().printIp = text;
            this.activity.ipText.setText("IP:" + text + "   " + "120mm*180mm");
            TipHelper tipHelper = this.activity.tipHelper;
            Context applicationContext = this.activity.getApplicationContext();
            AppConfig ensureInit = AppConfig.getInstance();
            // Saved under the key printIp, using the value just written to the config.
            tipHelper.savePreference(applicationContext, "printIp", ensureInit.printIp);
            this.activity.updateLayout();
            return;
        }
        this.activity.tipHelper.showToast(this.activity.getString(R.string.tip_input_empty));
    }
}
