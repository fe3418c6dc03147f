/*
 * Timer task that opens the soft keyboard for one EditText on the rectangle screen. The activity
 * passed in is not kept; the service comes from the field's own context.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.RectangleActivity;

import java.util.TimerTask;

public class RectangleKeyboardTask extends TimerTask {
    public final EditText input;

    public RectangleKeyboardTask(RectangleActivity context, EditText input) {
        this.input = input;
    }

    @Override
    public void run() {
        // "input_method" is the platform's service name for the InputMethodManager, and flag 0
        // requests the keyboard without extra options.
        InputMethodManager inputManager = (InputMethodManager) this.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(this.input, 0);
    }
}
