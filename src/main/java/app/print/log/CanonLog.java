/*
 * Log of the Canon printer exchanges (CanonCommandSession), under one tag.
 */
package app.print.log;

import android.util.Log;

public final class CanonLog {

    public static final String TAG = "CanonPrint";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
