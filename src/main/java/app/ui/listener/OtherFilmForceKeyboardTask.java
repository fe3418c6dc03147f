/*
 * Timer task that asks the input method service to show the soft keyboard for the given edit
 * field; it does not store the activity argument.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

import java.util.TimerTask;

public class OtherFilmForceKeyboardTask extends TimerTask {
    public final EditText inputText;

    public OtherFilmForceKeyboardTask(OtherFilmCuttingActivity cuttingActivity, EditText editText) {
        this.inputText = editText;
    }

    @Override
    public void run() {
        // Flag 0 passes no show flags.
        InputMethodManager manager = (InputMethodManager) this.inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on the Timer's own background thread, not on the UI thread.
        manager.showSoftInput(this.inputText, 0);
    }
}
