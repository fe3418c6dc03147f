/*
 * A click listener that closes the privacy policy screen by calling finish on it whenever the
 * attached view is clicked.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.PrivacyPolicyActivity;

public class FinishActivityListener implements View.OnClickListener
{
    public final PrivacyPolicyActivity activity;

    public FinishActivityListener(PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
