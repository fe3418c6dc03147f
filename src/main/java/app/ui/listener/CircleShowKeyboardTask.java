/*
 * Timer task that raises the soft keyboard for an EditText on the circle screen. The
 * CircleActivity argument is unused, and the service is found through the field's context.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.CircleActivity;

import java.util.TimerTask;

public class CircleShowKeyboardTask extends TimerTask {
    public final EditText input;

    public CircleShowKeyboardTask(CircleActivity context, EditText input) {
        this.input = input;
    }

    @Override
    public void run() {
        // "input_method" names the InputMethodManager service, and 0 means no extra show flags.
        InputMethodManager inputManager = (InputMethodManager) this.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(this.input, 0);
    }
}
