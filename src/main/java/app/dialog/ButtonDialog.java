/*
 * Shows a styled dialog with a numeric entry field, an optional message line and two buttons.
 * Callers must set message before the dialog is first shown, because onCreate reads it only once.
 * Clicks go to PrimaryClickListener and SecondaryClickListener, each given this dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;

public class ButtonDialog extends Dialog {

    public EditText editText;

    public TextView titleView;

    public ButtonDialogListener listener;

    public Button negativeButton;
    public Button positiveButton;

    public String message;

    public ButtonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public interface ButtonDialogListener {
        void confirm();

        void cancel();
    }

    /**
     * Reads the entry field through StringUtils.getText, so it works only after onCreate has
     * looked up editText.
     */
    public String getInputText() {
        return StringUtils.getText(editText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiny_dialog_layout);
        // Taps outside the dialog do not dismiss it.
        this.setCanceledOnTouchOutside(false);
        negativeButton = findViewById(R.id.negativeButton);
        positiveButton = findViewById(R.id.positiveButton);
        titleView = findViewById(androidx.media.R.id.title);
        editText = findViewById(R.id.ed_tiny);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed characters are limited to digits and the decimal point, so a value such as 1.5 can
        // be entered. The text can still fail to parse, for example 1..2.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
            titleView.setVisibility(View.VISIBLE);
        } else titleView.setVisibility(View.GONE);

        positiveButton.setOnClickListener(new PrimaryClickListener(this));

        negativeButton.setOnClickListener(new SecondaryClickListener(this));
    }

    @Override
    public void show() {
        super.show();
    }
}
