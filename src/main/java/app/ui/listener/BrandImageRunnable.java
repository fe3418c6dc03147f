/*
 * Packs the arguments for BrandImageActivity.saveBrandsToDb so the save can be handed to a Thread
 * or executor and run later.
 */
package app.ui.listener;

import com.ixderex.phonecut_t.BrandImageActivity;

import java.util.ArrayList;

public class BrandImageRunnable implements Runnable {
    public final BrandImageActivity activity;
    public final int mode;
    /**
     * The four raw lists are kept as the references passed in, not copies, so any change made to
     * them before run executes is what gets saved.
     */
    public final ArrayList firstList;
    public final ArrayList secondList;
    public final ArrayList thirdList;
    public final ArrayList fourthList;
    public final String title;

    public BrandImageRunnable(BrandImageActivity activity, int mode, ArrayList firstList, ArrayList secondList,
                              ArrayList thirdList, ArrayList fourthList, String title) {
        this.activity = activity;
        this.mode = mode;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.fourthList = fourthList;
        this.title = title;
    }

    @Override
    public void run() {
        BrandImageActivity.saveBrandsToDb(activity,mode,firstList,secondList,thirdList,fourthList,title);
    }
}
