package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.TrapezoidActivity;

import java.util.TimerTask;

/**
 * Timer task that asks the input method service to show the soft keyboard for the given field,
 * with no flags.
 */
public class TrapezoidKeyboardTask extends TimerTask {
    public final EditText input;

    public TrapezoidKeyboardTask(TrapezoidActivity activity, EditText editText) {
        this.input = editText;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.input, 0);
    }
}
