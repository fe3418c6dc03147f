/*
 * First-run privacy consent on the login screen. The content view is set in the constructor,
 * because LoginActivity looks up tv_privacy_tips, btn_exit, btn_enter and tv_note before show().
 * The consent must be answered with one of the two buttons, so it cannot be cancelled.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ixderex.phonecut_t.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
