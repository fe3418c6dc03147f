/*
 * Numeric value dialog of the shape and cut screens: a title, one decimal input and Cancel / OK.
 * The views exist right after the constructor, because the screens wire their own click listeners
 * (which get the dialog and its editText) before show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class InputDialog extends Dialog {

    public TextView titleText;
    public EditText editText;
    public Button confirmButton;
    public Button cancelButton;

    public InputDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.input_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        titleText = findViewById(R.id.tv_title);
        editText = findViewById(R.id.ed_input);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Digits and the decimal point only, as in ButtonDialog.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }
}
