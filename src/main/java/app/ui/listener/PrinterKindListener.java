/*
 * Starts a print screen for the printer picked in a dialog and hands it the cut-film data. SCREENS
 * maps each dialog item index to an activity, and the listener keeps the launching activity and
 * film data it was built with.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.phonecut_t.CustomPicCanonActivity;
import com.ixderex.phonecut_t.CustomPicCloudBoxActivity;
import com.ixderex.phonecut_t.CustomPicEsponActivity;
import com.ixderex.phonecut_t.CustomPicPrintServerActivity;
import com.ixderex.phonecut_t.CustomPicUvActivity;

/**
 * The printer chosen for a back-film picture (R.array.printer_kinds, same order) opens its print
 * screen with the film, whose model size the picture is composed to.
 */
public class PrinterKindListener implements DialogInterface.OnClickListener {

    public static final Class<?>[] SCREENS = {CustomPicCanonActivity.class, CustomPicEsponActivity.class,
            CustomPicPrintServerActivity.class, CustomPicCloudBoxActivity.class, CustomPicUvActivity.class};

    public final Activity activity;
    public final MembraneDataCutInfo cutInfo;

    public PrinterKindListener(Activity activity, MembraneDataCutInfo cutInfo) {
        this.activity = activity;
        this.cutInfo = cutInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // `which` indexes SCREENS directly, so with five entries an index of 5 or more throws
        // ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(activity, SCREENS[which]);
        // This putExtra overload compiles only if MembraneDataCutInfo is Parcelable or
        // Serializable.
        intent.putExtra("MEMBRANE_CUT_DATA", cutInfo);
        activity.startActivity(intent);
    }
}
