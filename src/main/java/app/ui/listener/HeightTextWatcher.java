/*
 * Watches the notch height field. After each edit it copies the input's text into
 * activity.notchHeightText and shows it on notchHeightLabel, so typing 3.5 gives 'H2 = 3.5 mm'.
 * The other two callbacks do nothing.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.DropShapeActivity;

public class HeightTextWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public HeightTextWatcher(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.notchHeightText = StringUtils.getText(activity.notchHeightInput);
        activity.notchHeightLabel.setText(StringUtils.builder("H2 = ").append(activity.notchHeightText).append(" mm").toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
