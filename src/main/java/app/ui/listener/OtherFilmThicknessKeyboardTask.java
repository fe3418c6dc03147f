/*
 * TimerTask that asks the input method manager to show the soft keyboard for the given thickness
 * field when the timer fires. It runs on the Timer's thread, not the UI thread.
 */
package app.ui.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

import java.util.TimerTask;

/**
 * 自动显示键盘任务
 */
public class OtherFilmThicknessKeyboardTask extends TimerTask {

    public final EditText text;

    public OtherFilmThicknessKeyboardTask(OtherFilmCuttingActivity activity, EditText text) {
        this.text = text;
    }

    @Override
    public void run() {
        // 键盘显示
        InputMethodManager inputManager = (InputMethodManager) text.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(text, 0);
    }
}
