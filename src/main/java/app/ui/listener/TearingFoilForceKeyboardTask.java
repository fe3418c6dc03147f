/*
 * Timer task that, when run, asks the input method service to show the soft keyboard for the given
 * EditText; the activity argument is not stored.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

import java.util.TimerTask;

public class TearingFoilForceKeyboardTask extends TimerTask {
    public final EditText input;

    public TearingFoilForceKeyboardTask(TearingFoilCuttingActivity tearingFoilCuttingActivity, EditText editText) {
        input = editText;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(input, 0);
    }
}
