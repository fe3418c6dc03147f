/*
 * TimerTask that, when it runs, asks the InputMethodManager to show the soft keyboard for the
 * given EditText.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.RoundedRectangleActivity;

import java.util.TimerTask;

public class RoundedRectangleKeyboardTask  extends TimerTask {
    public final EditText editText;

    public RoundedRectangleKeyboardTask(RoundedRectangleActivity activity,EditText view){
        this.editText = view;
    }

    @Override
    public void run() {
        // The service is looked up from the EditText's own context; the activity argument is not
        // stored.
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
