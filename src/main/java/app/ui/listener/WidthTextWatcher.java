package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.DropShapeActivity;

public class WidthTextWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public WidthTextWatcher(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, so w2Value always follows the current text of w2Input. The
        // label then reads "W2 = <value> mm".
        activity.notchWidthText = StringUtils.getText(activity.notchWidthInput);
        activity.notchWidthLabel.setText(StringUtils.builder("W2 = ").append(activity.notchWidthText).append(" mm").toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
