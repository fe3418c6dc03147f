/*
 * Address popup of the print screens (printer IP): a title, one text input and Cancel / OK. The
 * views exist right after the constructor, because the screens wire their own click listeners
 * before show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class PopupDialog extends Dialog {

    public TextView titleText;
    public EditText editText;
    public Button confirmButton;
    public Button cancelButton;

    public PopupDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.input_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        titleText = findViewById(R.id.tv_title);
        editText = findViewById(R.id.ed_input);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
    }
}
