/*
 * Timer task that shows the soft keyboard for one edit text when it fires, using the input method
 * manager from that text's context. The activity argument is accepted but never stored.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

import java.util.TimerTask;

// 定时任务：弹出软键盘
public class TearingFoilKeyboardTask extends TimerTask {
    private final EditText text;

    public TearingFoilKeyboardTask(TearingFoilCuttingActivity activity, EditText text) {
        this.text = text;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(text, 0);
    }
}
