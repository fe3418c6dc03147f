/*
 * The reflective lookup runs once, in the static initializer, and is cached in applyMethod, so
 * each save costs a single invoke.
 */
package app.config;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * SharedPreferences.Editor.apply is looked up by reflection;
 * commit() is used when it is missing or the call fails.
 */
public class EditorCompat {

    /**
     * Null on platforms without apply(); then every call commits.
     */
    public static final Method applyMethod;

    static {
        Method apply;
        try {
            apply = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            apply = null;
        }
        applyMethod = apply;
    }

    public static void apply(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                // A failed reflective call, including an exception thrown inside apply(), falls
                // through to commit(), so the edit is still written.
                applyMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException | IllegalAccessException
                | InvocationTargetException ignored) {
        }
        // The boolean result of commit() is discarded.
        editor.commit();
    }

}
