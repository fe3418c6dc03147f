/*
 * Timer task that asks the input method service to show the soft keyboard for one EditText; the
 * BangsActivity argument is accepted but not kept.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.BangsActivity;

import java.util.TimerTask;

public class BangsKeyboardTask extends TimerTask {
    public final EditText editText;

    public BangsKeyboardTask(BangsActivity activity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        // The service is looked up from the EditText's own context when the task runs.
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }
}
