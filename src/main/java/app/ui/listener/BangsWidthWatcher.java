/*
 * Keeps the activity's notch width string and its label in step with the width edit field,
 * refreshing both after each text change.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsWidthWatcher implements TextWatcher {
    public final BangsActivity activity;

    public BangsWidthWatcher(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the edit field, not the Editable argument. Typing 5.2 leaves notchWidth as "5.2"
        // and sets the label to "W2 = 5.2 mm".
        this.activity.notchWidth = StringUtils.getText(this.activity.notchWidthEdit);
        this.activity.notchWidthLabel.setText(StringUtils.builder("W2 = ").append(this.activity.notchWidth).append(" mm").toString());
    }
}
