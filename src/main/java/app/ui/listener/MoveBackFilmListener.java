/*
 * Single-choice dialog callback that only keeps a public reference to MoveBackFilmActivity and
 * declares no handling methods of its own.
 */
package app.ui.listener;

import app.dialog.SingleChoiceDialog;

import com.ixderex.phonecut_t.MoveBackFilmActivity;

/**
 * MoveBackFilmActivity 的单选对话框回调
 */
public class MoveBackFilmListener
        implements SingleChoiceDialog.SingleChoiceListener {

    public final MoveBackFilmActivity activity;

    public MoveBackFilmListener(MoveBackFilmActivity activity) {
        this.activity = activity;
    }

}
