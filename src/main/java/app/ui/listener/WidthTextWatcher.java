package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import b.a.a.a.a_2;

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
        activity.w2Value = a_2.b(activity.w2Input);
        activity.w2Label.setText(a_2.b("W2 = ").append(activity.w2Value).append(" mm").toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
