/*
 * Confirms the number typed into the other-film input dialog: it closes the dialog and the
 * keyboard, then stores the parsed value in inputValue.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class OtherFilmInputListener implements android.view.View.OnClickListener {
    public final OtherFilmCuttingActivity activity;

    public final EditText inputText;

    public OtherFilmInputListener(OtherFilmCuttingActivity activity, EditText editText) {
        this.activity = activity;
        this.inputText = editText;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
        activity.hideSoftInput();
        String s = inputText.getText().toString();
        // Empty or non-numeric text makes parseDouble throw, and inputValue falls back to 0.00,
        // the same value the cancel listener sets.
        try {
            activity.inputValue = Double.parseDouble(s);
        } catch (Exception e) {
            activity.inputValue = 0.00;
        }
    }
}
