/*
 * A Runnable that replays one static saveModelsToDb call. Whatever thread or queue runs it
 * performs the save there.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.ModelListViewActivity;

import java.util.ArrayList;

/**
 * Defers the call to ModelListViewActivity.saveModelsToDb, using arguments captured at
 * construction.
 */
public class ModelListRunnable implements Runnable {
    public final ModelListViewActivity activity;
    public final int index;
    /**
     * The lists are held as references, not copies, so anything added to them before run() is
     * included in the save.
     */
    public final ArrayList firstList;
    public final ArrayList secondList;
    public final ArrayList thirdList;
    public final ArrayList fourthList;
    public final String name;

    public ModelListRunnable(ModelListViewActivity activity, int index, ArrayList firstList, ArrayList secondList, ArrayList thirdList, ArrayList fourthList, String name) {
        this.activity = activity;
        this.index = index;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.fourthList = fourthList;
        this.name = name;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Passes the arguments in the same order they were given to the constructor.
        ModelListViewActivity.saveModelsToDb(this.activity, this.index, this.firstList, this.secondList, this.thirdList, this.fourthList, this.name);
    }
}
