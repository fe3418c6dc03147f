/*
 * Confirm action of the tearing-foil input dialog: it closes the dialog and the keyboard, then
 * stores the typed number in cutValue.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import app.util.StringUtils;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

public class ParseCutValueClickListener implements View.OnClickListener {
    private final TearingFoilCuttingActivity activity;
    private final EditText text;

    public ParseCutValueClickListener(TearingFoilCuttingActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        this.activity.inputDialog.dismiss();
        this.activity.hideKeyboard();

        String value = StringUtils.getText(this.text);

        // Empty or non-numeric text, such as "" or "1,5", sets cutValue to 0 rather than keeping
        // the old value; "2.5" stores 2.5.
        try {
            this.activity.cutValue = Double.parseDouble(value);
        } catch (Exception e) {
            this.activity.cutValue = 0;
        }
    }
}
