/*
 * Add-size dialog of SizeSetActivity: width and length in mm, Cancel / OK. The views exist right
 * after the constructor; the activity wires the buttons and sets the title before show().
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class SizeDialog extends Dialog {

    public TextView titleText;
    public EditText widthInput;// 宽
    public EditText lengthInput;// 长
    public Button confirmButton;
    public Button cancelButton;

    public SizeDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.size_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        titleText = findViewById(R.id.tv_title);
        widthInput = findViewById(R.id.ed_width);
        lengthInput = findViewById(R.id.ed_length);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
    }

    /**
     * The dialog theme has no window title, so the title goes to the layout's own text view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }
}
