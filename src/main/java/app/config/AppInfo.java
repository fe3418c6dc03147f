/*
 * Reads two facts about the running app and device: the installed package's version code and the
 * default locale's language code.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Locale;

/**
 * 应用程序的配置信息
 */
public class AppInfo{

    /**
     * 获取versionCode
     * @param context
     * @return
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            Context applicationContext = context.getApplicationContext();
            PackageInfo packageInfo = applicationContext.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The int versionCode field is widened to long; if the package lookup throws, the
            // method returns the initial 0 instead.
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("e", "[getAppVersionCode]-error：" + e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * 获取系统语言
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getSystemLanguage() {
        // Only the lowercase language part is returned, such as "en" for an en_US locale, with no
        // country.
        String lang = Locale.getDefault().getLanguage();
        return lang;
    }

}
