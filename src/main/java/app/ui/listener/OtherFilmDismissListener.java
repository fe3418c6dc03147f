/*
 * Click handler that closes the cutting activity's dialog. It expects that dialog to be set
 * whenever the click arrives.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.OtherFilmCuttingActivity;

public class OtherFilmDismissListener implements View.OnClickListener {
    public final OtherFilmCuttingActivity activity;

    public OtherFilmDismissListener(OtherFilmCuttingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.dialog.dismiss();
    }
}
