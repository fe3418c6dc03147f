/*
 * Closes the TearingFoilCuttingActivity dialog on click, reading the activity's dialog field only
 * at the moment of the click.
 */
package app.ui.listener;

import android.view.View;

import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

public class FoilDialogDismissListener implements View.OnClickListener
{
    public final TearingFoilCuttingActivity activity;

    public FoilDialogDismissListener(TearingFoilCuttingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.dialog.dismiss();
    }
}
