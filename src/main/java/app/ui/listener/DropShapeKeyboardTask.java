/*
 * Timer task that brings up the soft keyboard for one edit text. It gets the input method manager
 * from that text's own context; the activity argument is taken but not kept.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.DropShapeActivity;

import java.util.TimerTask;

// 定时任务：弹出软键盘
public class DropShapeKeyboardTask extends TimerTask {
    private final EditText text;

    public DropShapeKeyboardTask(DropShapeActivity activity, EditText text) {
        this.text = text;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(text, 0);
    }
}
