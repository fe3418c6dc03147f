/*
 * Single-line input dialog: a title, one input and OK / Cancel. Used for the brand and settings
 * passwords, the custom server address on the login screen and the record name of the hole-site
 * screen, so no input type is forced. The views exist right after the constructor, because the
 * callers wire their own click listeners and set the title before show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class PasswordDialog extends Dialog {

    public TextView titleText;
    public EditText editText;
    public Button confirmButton;
    public Button cancelButton;

    public PasswordDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.input_dialog_layout);
        titleText = findViewById(R.id.tv_title);
        editText = findViewById(R.id.ed_input);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
    }
}
