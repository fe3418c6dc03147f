/*
 * Keeps DropShapeActivity's top radius in step with its input field: after every edit the field is
 * re-read through StringUtils.getText into topRadius, and the label is redrawn as "TOP_R =
 * <value> mm".
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

import com.ixderex.phonecut_t.DropShapeActivity;

public class DropShapeTopRadiusWatcher implements TextWatcher {
    public final DropShapeActivity activity;

    public DropShapeTopRadiusWatcher(DropShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s ,int start ,int count ,int after){
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field itself is read, not the Editable argument.
        activity.topRadiusText = StringUtils.getText(activity.topRadiusInput);
        StringBuilder length = StringUtils.builder("TOP_R = ");
        length.append(activity.topRadiusText).append(" mm");
        activity.topRadiusLabel.setText(length.toString());
    }
}
