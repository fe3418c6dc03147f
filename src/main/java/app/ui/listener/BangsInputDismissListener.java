/*
 * Click listener that closes the Bangs activity's inputDialog; unlike the save-dialog listeners,
 * it calls dismiss without a null or isShowing check.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsInputDismissListener implements View.OnClickListener {

    public final BangsActivity activity;

    public BangsInputDismissListener(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
    }
}
