/*
 * Confirm listener for a FontInputDialog that keeps the custom back-film activity and the dialog
 * it was built with.
 */
package app.ui.listener;

import app.dialog.FontInputDialog;

import com.ixderex.phonecut_t.CustomBackFilmActivity;

public class CustomBackFilmCallback implements FontInputDialog.ConfirmListener {
    public final CustomBackFilmActivity activity;
    public final FontInputDialog helper;

    public CustomBackFilmCallback(CustomBackFilmActivity activity, FontInputDialog helper) {
        this.activity = activity;
        this.helper = helper;
    }
}
