/*
 * Confirmation dialog: a title, a message and Cancel / OK. Callers set title, message and listener
 * before show(); onCreate reads them. Each listener closes the dialog itself, so the buttons only
 * call it; with no listener a button just closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public String title;
    public String message;
    public ButtonListener listener;

    public TextView titleView;
    public TextView messageView;
    public Button negativeButton;
    public Button positiveButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        negativeButton = findViewById(R.id.negativeButton);
        positiveButton = findViewById(R.id.positiveButton);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else titleView.setVisibility(View.GONE);
        messageView.setText(message);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (v.getId() == R.id.positiveButton) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
