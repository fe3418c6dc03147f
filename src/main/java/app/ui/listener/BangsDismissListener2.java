/*
 * Click listener that closes the Bangs activity's inputDialog; unlike the save-dialog listeners,
 * it calls dismiss without a null or isShowing check.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.BangsActivity;

public class BangsDismissListener2 implements View.OnClickListener {

    public final BangsActivity activity;

    public BangsDismissListener2(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputDialog.dismiss();
    }
}
