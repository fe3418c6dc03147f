/*
 * Click on a Me-tab row. The id is the row's place in MeFragment (1 recharge, 2 statistics,
 * 3 clear cache, 4 paper sizes, 5 password, 6 restore defaults, 7 about); the callback is the
 * MeFragment itself.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import app.ui.listener.ClearCacheDialogListener;
import app.ui.listener.MeFragment;
import app.ui.listener.RestoreDefaultDialogCallback;

import com.ixderex.phonecut_t.AboutActivity;
import com.ixderex.phonecut_t.ChangePassActivity;
import com.ixderex.phonecut_t.CutStatisticsActivity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.RechargeAccountActivity;
import com.ixderex.phonecut_t.SizeSetActivity;

public class MenuItemClickListener implements View.OnClickListener {

    public final MenuItemView item;
    /**
     * Selects the branch in onClick, and an id outside 1 to 7 falls to default and does nothing.
     */
    public final int id;
    public final MenuItemView.ItemClickCallback callback;

    public MenuItemClickListener(MenuItemView item, int id, MenuItemView.ItemClickCallback callback) {
        this.item = item;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The callback must be a MeFragment, because any other ItemClickCallback makes this cast
        // throw ClassCastException on the first click.
        MeFragment fragment = (MeFragment) callback;
        switch (id) {
            case 1:
                // The fragment's host activity is the Intent's context, so the click has to arrive
                // while the fragment is attached.
                fragment.startActivity(new Intent(fragment.getActivity(), RechargeAccountActivity.class));
                break;
            case 2:
                fragment.startActivity(new Intent(fragment.getActivity(), CutStatisticsActivity.class));
                break;
            case 3: {
                // Clearing the cache first asks for confirmation. Title, message and listener are
                // set before show() because ConfirmDialog reads them in onCreate. The listener
                // gets the dialog so that it can close it itself.
                ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
                dialog.title = fragment.getString(R.string.tip);
                dialog.message = fragment.getString(R.string.clear_cache_tip);
                dialog.listener = new ClearCacheDialogListener(fragment, dialog);
                dialog.show();
                break;
            }
            case 4:
                fragment.startActivity(new Intent(fragment.getActivity(), SizeSetActivity.class));
                break;
            case 5:
                fragment.startActivity(new Intent(fragment.getActivity(), ChangePassActivity.class));
                break;
            case 6: {
                // Restoring defaults asks for confirmation in the same way as clearing the cache,
                // with its own listener.
                ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
                dialog.title = fragment.getString(R.string.tip);
                dialog.message = fragment.getString(R.string.restore_default_tip);
                dialog.listener = new RestoreDefaultDialogCallback(fragment, dialog);
                dialog.show();
                break;
            }
            case 7:
                fragment.startActivity(new Intent(fragment.getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }
}
