/*
 * Bundles the state a part-selection callback needs, all fixed at construction: the custom
 * back-film activity, the SelectPartDialog passed in as listener (kept as dialog), and an index
 * and a count.
 */
package app.ui.listener;

import app.dialog.SelectPartDialog;

import com.ixderex.phonecut_t.CustomBackFilmActivity;

public class SelectPartHolder implements SelectPartDialog.SelectPartListener {
    public final CustomBackFilmActivity activity;
    public final SelectPartDialog dialog;
    public final int index;
    public final int count;

    public SelectPartHolder(CustomBackFilmActivity activity, SelectPartDialog listener, int index, int count) {
        this.activity = activity;
        this.index = index;
        this.count = count;
        this.dialog = listener;
    }
}
