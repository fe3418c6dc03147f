/*
 * Closes the terms screen on click by finishing TermsActivity, which returns to the activity
 * beneath it on the back stack.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.TermsActivity;

public class TermsClickListener implements View.OnClickListener {
    public final TermsActivity activity;

    public TermsClickListener(TermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
