/*
 * User and session strings (user, pass, token, now_usable, now_usable_day). Same scheme as
 * FileListLoader.getPreference and TipHelper.savePreference: the key names both the preference file
 * and the entry inside it, so values written by any of them are read by the others. Missing or
 * empty values read as "0" (token "0" = logged out).
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public String getPreference(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String value = preferences.getString(key, "");
        if (value == null || value.equals("")) {
            return "0";
        }
        return value;
    }

    public void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getToken(Context context) {
        return getPreference(context, "token");
    }

    public String getAccount(Context context) {
        return getPreference(context, "user");
    }

    // 剩余可用天数
    public String getUsableDays(Context context) {
        return getPreference(context, "now_usable_day");
    }

    // 剩余可用次数
    public String getUsableCount(Context context) {
        return getPreference(context, "now_usable");
    }
}
