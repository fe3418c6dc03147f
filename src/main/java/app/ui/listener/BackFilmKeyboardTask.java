/*
 * A timer task that, when it fires, gets the input method manager from the text field's own
 * context and asks it to show the soft keyboard for that field.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.BackFilmCuttingActivity;

import java.util.TimerTask;

public class BackFilmKeyboardTask extends TimerTask {
    public final EditText inputText;

    public BackFilmKeyboardTask(BackFilmCuttingActivity activity, EditText inputText) {
        this.inputText = inputText;
    }

    @Override
    public void run() {
        ((InputMethodManager)this.inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.inputText, 0);
    }
}
