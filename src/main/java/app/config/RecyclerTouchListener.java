/*
 * Turns taps and long presses on rows of a collection list into actions on the CollectionActivity
 * behind the callback. onInterceptTouchEvent passes events over a row to the GestureDetector. A
 * completed single tap looks up that row's MembraneDataCutInfo and opens one of three cutting
 * screens, sometimes after a confirmation dialog. A long press shows a delete confirmation
 * instead. Both paths share the activity's loading flag and set it before acting, so later
 * gestures do nothing until onResume clears it.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmDialog;
import app.ui.listener.CollectionActivityListener;
import app.ui.listener.CollectionCutOpener;
import app.ui.listener.CollectionDeleteCallback;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.BackFilmCuttingActivity;
import com.ixderex.phonecut_t.CollectionActivity;
import com.ixderex.phonecut_t.OtherFilmCuttingActivity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.TearingFoilCuttingActivity;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * At runtime this must be a CollectionActivityListener, because both gesture paths cast it to
     * reach its activity; any other implementation throws ClassCastException on the first tap or
     * long press.
     */
    public CollectionListener callback;
    public GestureDetector gestureDetector;

    /**
     * Empty marker type; the working contract is the cast to CollectionActivityListener.
     */
    public interface CollectionListener {
    }

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, CollectionListener callback) {
        this.callback = callback;

        // The detector only reports gestures: the single-tap result is consumed in
        // onInterceptTouchEvent, while the long press is acted on inside this listener.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the finger-up
                // of a tap, which onInterceptTouchEvent treats as a click.
                return true;
            }

            // 长按：提示删除收藏
            @Override
            public void onLongPress(MotionEvent e) {
                // Null when the press lands outside every row, and then nothing happens.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                CollectionListener listener = RecyclerTouchListener.this.callback;
                if (child != null && listener != null) {
                    // The position is captured now and handed to CollectionDeleteCallback, so the
                    // dialog acts on the row that was pressed.
                    int position = recyclerView.getChildAdapterPosition(child);
                    CollectionActivity activity = ((CollectionActivityListener) listener).activity;
                    // Stops a second dialog or screen from opening while an earlier one is
                    // pending; nothing in this class resets the flag.
                    if (position != RecyclerView.NO_POSITION && !activity.loading) {
                        activity.loading = true;
                        ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.message = activity.getString(R.string.collection_delete_tip);
                        dialog.title = activity.getString(R.string.tip);
                        dialog.listener = new CollectionDeleteCallback(activity, dialog, position);
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only while a row is under the finger. It returns true only on the up
        // event of a tap, so down and move events return false and scrolling keeps working.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            CollectionActivity activity = ((CollectionActivityListener) callback).activity;
            if (position != RecyclerView.NO_POSITION && !activity.loading) {
                activity.loading = true;
                // A row counts as full-edge when its name contains "-DA"; a null name counts as
                // not full-edge.
                boolean fullEdge = activity.filteredList.get(position).getMembraneName() != null
                        && activity.filteredList.get(position).getMembraneName().lastIndexOf("-DA") != -1;
                MembraneDataCutInfo info = activity.filteredList.get(position);
                // collectionTab 3 always opens TearingFoilCuttingActivity, whatever the row's select
                // type or full-edge state.
                if (AppConfig.getInstance().collectionTab == 3) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(activity, TearingFoilCuttingActivity.class);
                    // The record travels under the key "MEMBRANE_CUT_DATA", so every target screen
                    // must read it by that key.
                    bundle.putSerializable("MEMBRANE_CUT_DATA", info);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    // Select types 114 and 100 go to BackFilmCuttingActivity only when collectionTab is
                    // 2; otherwise they fall through to the full-edge check.
                    if ((114 == info.getSelectType() || 100 == info.getSelectType())
                            && AppConfig.getInstance().collectionTab == 2) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(activity, BackFilmCuttingActivity.class);
                        bundle.putSerializable("MEMBRANE_CUT_DATA", info);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        // The early returns report the event as consumed, the same as the shared
                        // return at the end.
                        return true;
                    }
                    // A full-edge row with fullEdgeTipEnabled on and categoryType 100 gets a warning first;
                    // CollectionCutOpener receives the record so it can open the screen after
                    // confirmation.
                    if (fullEdge && AppConfig.getInstance().fullEdgeTipEnabled
                            && AppConfig.getInstance().categoryType == 100) {
                        ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.message = activity.getString(R.string.full_edge_tip);
                        dialog.title = activity.getString(R.string.tip);
                        dialog.listener = new CollectionCutOpener(activity, dialog, info);
                        dialog.show();
                        return true;
                    }
                    // Default route for every row not caught above.
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(activity, OtherFilmCuttingActivity.class);
                    bundle.putSerializable("MEMBRANE_CUT_DATA", info);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
            // The tap is consumed even when loading suppressed the action, so RecyclerView
            // does not also handle it.
            return true;
        }
        return false;
    }

    /**
     * Left empty because all handling happens in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    /**
     * Requests from children to stop interception are not acted on.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
