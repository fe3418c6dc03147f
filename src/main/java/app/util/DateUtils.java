/*
 * The project's grab-bag helper, reached as DateUtils: the loading dialog,
 * the status-bar calls every screen makes after setContentView, re-applying the saved language,
 * dates for the statistics screens, the brand index letter, machine features, the packet
 * scrambling of the file senders, preferences, file names, a plain download and the Canon socket
 * helpers.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.DownloadCallback;
import app.config.EditorCompat;
import app.config.SystemTrustManager;

import com.ixderex.phonecut_t.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class DateUtils {

    /**
     * Language codes saved by LoginActivity.setLanguage (coll.db, CollTbl.lgState) and the locale
     * each one selects there: code, language, country.
     */
    public static final String[][] LANGUAGES = {
            {"en", "en", "US"}, {"zh", "zh", "CN"}, {"tw", "zh", "TW"}, {"es", "ca", "ES"},
            {"it", "it", "IT"}, {"ar", "ar", "EG"}, {"ko", "ko", "KR"}, {"pt", "pt", "PT"},
            {"ru", "ru", "RU"}, {"th", "th", "TH"}, {"vi", "vi", "VN"}, {"uk", "uk", "UA"},
            {"iw", "iw", "IL"}, {"hu", "hu", "HU"}, {"ka", "ka", "GE"}, {"tr", "tr", "TR"},
            {"in", "id", "ID"}, {"ms", "ms", "MY"}, {"ph", "tl", "PH"}, {"fr", "fr", "CA"},
            {"fa", "fa", "AF"}, {"de", "de", "DE"}, {"hi", "hi", "IN"}};

    /**
     * First GB2312 code of each initial among the level-1 Chinese characters, which GB2312 orders
     * by pinyin; the last value ends the range. Letters without a pinyin initial (I, U, V) are
     * absent.
     */
    public static final int[] GB2312_STARTS = {45217, 45253, 45761, 46318, 46826, 47010, 47297,
            47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218,
            52698, 52980, 53689, 54481, 55290};
    public static final String GB2312_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * Position inside the current 256-byte block of the scrambled stream; see scrambleBytes.
     */
    public static int scramblePosition;

    /**
     * Plain loading dialog: a spinner and the message. The caller calls show().
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.BLACK);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 状态栏会根据根布局自动调整: the root view of the content pads itself for the system bars.
     */
    public static void setContentFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fits);
        }
    }

    /**
     * 设置透明状态栏: the layout extends under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 初始化语言设置: re-applies the language the user picked in LoginActivity. Nothing changes
     * while no language has been saved.
     */
    public static void initLanguage(Context context) {
        if (!context.getDatabasePath("coll.db").exists()) {
            return;
        }
        String language = null;
        SQLiteDatabase db = context.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
        try {
            Cursor cursor = db.rawQuery("select lgState from CollTbl", null);
            if (cursor.moveToFirst()) {
                language = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            // CollTbl is created with the first saved language.
        }
        db.close();
        for (String[] entry : LANGUAGES) {
            if (entry[0].equals(language)) {
                Locale locale = new Locale(entry[1], entry[2]);
                Locale.setDefault(locale);
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                conf.setLocale(locale);
                res.updateConfiguration(conf, res.getDisplayMetrics());
                // 国家版本, as LoginActivity.setLanguage
                AppConfig.useEnglish = !language.equals("zh") && !language.equals("tw");
                return;
            }
        }
    }

    /**
     * Client SSL factory; certificates are checked by SystemTrustManager, which hands every check to
     * the platform's trust manager.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new SystemTrustManager(null)}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** Current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The date offsetDays from today (negative = back) as "yyyy-MM-dd". */
    public static String dateAfterDays(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** Chart x-axis label of the day offsetDays from today, "MM-dd". */
    public static String dayLabel(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("MM-dd").format(calendar.getTime());
    }

    /** "yyyy-MM-dd" as a list of year, month, day. */
    public static ArrayList<Integer> dateToList(String date) {
        ArrayList<Integer> list = new ArrayList<>();
        String[] parts = date.split("-");
        for (int i = 0; i < parts.length && i < 3; i++) {
            list.add(Integer.parseInt(parts[i].trim()));
        }
        return list;
    }

    /** True when date lies within start and end, both included. */
    public static boolean isBetween(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }

    /**
     * Initials for the A–Z brand index: ASCII characters are kept, a Chinese character becomes
     * the initial of its pinyin through the GB2312 ranges (common simplified characters only);
     * any other character is kept as it is.
     */
    public static String getPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        Charset gb2312 = Charset.forName("GB2312");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char initial = c;
            if (c >= 0x80) {
                byte[] bytes = String.valueOf(c).getBytes(gb2312);
                if (bytes.length == 2) {
                    int code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
                    for (int j = 0; j < GB2312_INITIALS.length(); j++) {
                        if (code >= GB2312_STARTS[j] && code < GB2312_STARTS[j + 1]) {
                            initial = GB2312_INITIALS.charAt(j);
                            break;
                        }
                    }
                }
            }
            builder.append(initial);
        }
        return builder.toString();
    }

    /**
     * Features of the machine model (third field of "VER:a.b.n;"). Read as bit flags:
     * 1 对刀 (auto knife), 2 卷材 (roll), 4 流水灯 (LED chase); a model without any is 普通.
     */
    public static List<String> getMachineFeatures(int model) {
        List<String> features = new ArrayList<>();
        if ((model & 1) != 0) {
            features.add("对刀");
        }
        if ((model & 2) != 0) {
            features.add("卷材");
        }
        if ((model & 4) != 0) {
            features.add("流水灯");
        }
        if (features.isEmpty()) {
            features.add("普通");
        }
        return features;
    }

    /**
     * In-place scrambling of one chunk of a file sent to the machine (encrypt mode): every byte is
     * XORed with its position inside its 256-byte block. blockStart says the chunk begins a new
     * block; otherwise the position carries on from the previous chunk. Applying it again with the
     * same chunks restores the data.
     */
    public static void scrambleBytes(byte[] buf, int len, boolean blockStart) {
        if (blockStart) {
            scramblePosition = 0;
        }
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) (buf[i] ^ scramblePosition);
            scramblePosition = (scramblePosition + 1) % 256;
        }
    }

    /**
     * Stores value in the "share_data" preferences (read back by LoginActivity) under key.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        EditorCompat.apply(editor);
    }

    /**
     * Base64 of the UTF-8 bytes, one line and URL-safe so it can be a folder or file name.
     */
    public static String base64Utf8Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Downloads url to savePath on the calling thread. The success or failure is reported to
     * callback on the main thread.
     */
    public static void download(String url, String savePath, final DownloadCallback callback) {
        String error;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                File file = new File(savePath);
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    connection.disconnect();
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(savePath));
                return;
            }
            connection.disconnect();
            error = "HTTP " + code;
        } catch (Exception e) {
            error = e.toString();
        }
        final String message = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(message));
    }

    /**
     * Whether the phone runs the named vendor ROM ("MIUI" or "FLYME").
     */
    public static boolean isRom(String name) {
        if (name.equals("MIUI")) {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return Build.DISPLAY.toUpperCase().contains(name);
    }

    /**
     * Dark (dark = true) or light status-bar icons. romType: 0 MIUI, 1 Flyme (both through their
     * window extensions, before Android 6.0), 3 the Android 6.0+ system flag.
     */
    public static void setStatusBarStyle(Activity activity, int romType, boolean dark) {
        Window window = activity.getWindow();
        try {
            if (romType == 0) {
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
                window.getClass().getMethod("setExtraFlags", int.class, int.class)
                        .invoke(window, dark ? flag : 0, flag);
            } else if (romType == 1) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
                window.setAttributes(lp);
            } else if (romType == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int visibility = decor.getSystemUiVisibility();
                if (dark) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(visibility);
            }
        } catch (Exception e) {
            // Not that vendor's ROM: the status bar keeps its icons.
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Command text as the bytes written to the printer socket. */
    public static byte[] stringToBytes(String command) {
        return command.getBytes(StandardCharsets.UTF_8);
    }
}
