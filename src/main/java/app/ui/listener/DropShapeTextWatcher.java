/*
 * Keeps the drop shape's bottom radius in step with its input box: after every edit it copies the
 * raw input text into activity.bottomRadiusText and shows it in bottomRadiusText as "BOT_R = <value>
 * mm".
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.DropShapeActivity;

public class DropShapeTextWatcher implements TextWatcher {

    public final DropShapeActivity activity;

    public DropShapeTextWatcher(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Ignore text changes
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Ignore text changes
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The value is stored as text without parsing, so a partial entry such as "1." or an empty
        // box is stored and shown as it is; typing 12 shows "BOT_R = 12 mm".
        activity.bottomRadiusText = StringUtils.getText(activity.btmRadiusInput);
        activity.btmRadiusLabel.setText(StringUtils.builder("BOT_R = ").append(activity.bottomRadiusText).append(" mm").toString());
    }
}
