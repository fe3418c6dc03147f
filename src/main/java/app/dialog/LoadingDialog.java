/*
 * Dialog around a view the caller inflated (the file-send progress, send_file_dialog). The sender
 * tasks call cancel() from their worker thread when the transfer ends.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
    }
}
