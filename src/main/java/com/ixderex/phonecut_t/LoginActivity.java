/*
 * Runs the app's login screen. In onCreate it sends the user to the splash screen when the shared
 * app context is missing or reports -1, asks for runtime permissions, shows a one-time privacy
 * consent dialog, restores saved credentials, wires the buttons and starts an update check once
 * per process. Clicks open a server-address dialog or a language picker, toggle password
 * visibility, start a login through ServerLineManager, or open registration. Network, Wi-Fi and
 * Bluetooth results come back as Messages to LoginHandler; the activity's `active` flag decides
 * whether the handler acts on them. The AppConfig singleton and the stored preferences hold state
 * across screens. setLanguage stores the chosen code in the SQLite table CollTbl, changes the
 * resource locale, and restarts this activity in a fresh task.
 */
package com.ixderex.phonecut_t;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.adapter.LanguageAdapter;
import app.config.ActivityTracker;
import app.config.ApiRequests;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInfo;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.ServerLineManager;
import app.config.TipHelper;
import app.dialog.PasswordDialog;
import app.dialog.PrivacyDialog;
import app.util.StringUtils;
import app.link.ApiClient;
import app.ui.listener.LoginDialogDismissListener;
import app.ui.listener.LanguageItemClickListener;
import app.ui.listener.LoginCallback;
import app.ui.listener.LoginExitListener;
import app.ui.listener.LoginSaveListener;
import app.ui.listener.PrivacyKey1Span;
import app.ui.listener.PrivacyKey2Span;
import app.ui.listener.ServerInputListener;
import app.update.UpdateDownloadTask;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.ixderex.data.ApkDataInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "NewApi", "InflateParams"})
public class LoginActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    // Holds the app version code read in onCreate, not a timestamp.
    public long lastCheckTime;
    // Start offset of privacyKey1 inside privacyTips, found with indexOf; the spans set in
    // onCreate begin here.
    public int privacyKey1Index;
    public int privacyKey2Index;
    public String privacyKey1;
    public String privacyKey2;
    public String filesPath;

    // Reads and writes the saved "user", "pass" and "token" values; the code treats the string "0"
    // from getPreference as no saved value.
    public PreferenceHelper preferenceHelper = new PreferenceHelper();

    public BluetoothDisconnectWatcher disconnectWatcher;
    public ErrorDisplay errorCodeHandler;
    public Button languageButton;
    public Button registerButton;
    public Button loginButton;
    public Button serverButton;
    public EditText userInput;
    public EditText passwordInput;
    public ImageButton hideButton;
    public String privacyTips;
    public PasswordDialog serverDialog;
    public Dialog languageDialog;
    // True while the password field shows masked text; the bt_hide branch of onClick flips it
    // together with the eye icon and the transformation method.
    public boolean passwordHidden = true;
    public Dialog loadingDialog;

    public String userName;
    public String password;
    public LoginHandler handler;
    public TipHelper tipHelper;
    // Refilled on every onCreate with the permissions not yet granted; only its size is used, to
    // decide whether to send a request.
    public List<String> missingPermissions = new ArrayList<>();
    // Checked before Android 12 (API 31). The whole array is requested, not only the missing
    // entries.
    public String[] legacyPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    // Checked on Android 12 and later, where the Bluetooth scan, advertise and connect permissions
    // are separate runtime permissions.
    public String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    // Gate for LoginHandler: onStop and onDestroy set it to false, onResume sets it to true, and
    // messages that arrive while it is false are dropped.
    public boolean active = true;
    // Copy of the consent flag stored under privacyKey in the "share_data" preferences; when it is
    // false, onCreate builds and shows the privacy dialog.
    public boolean privacyAccepted = false;
    public String logTag = "Login";
    public String privacyKey = "sp_privacy";
    public String versionKey = "sp_version_code";
    // Used once per process, from onCreate, to ask for project and update info; the reply comes
    // back to the handler.
    public ApiRequests loginRequester = new ApiRequests();

    public LoginActivity() {
        Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
    }

    /**
     * 语言版本，注意一致性
     *
     * @param language en，zh，tw，es，it，ar，ko，pt，ru，th，vi，uk，iw，hu，ka，tr，in，ms，ph，fr，fa，de，hi
     */
    public static void setLanguage(LoginActivity ins, String language) {
        // The query below is a probe. If CollTbl is missing, db.query throws and the catch leaves
        // this flag false, so the table gets created further down.
        boolean mark_tab = false; // flag: table exists
        SQLiteDatabase probeDb = null;
        try {
            // probeDb keeps a handle outside the try so the catch can close the database when the
            // query fails after opening it.
            SQLiteDatabase db = probeDb = ins.openOrCreateDatabase("coll.db", MODE_PRIVATE, null);
            db.disableWriteAheadLogging();
            Cursor cursor = db.query("CollTbl", null, null, null, null, null, null);
            boolean result = cursor.moveToFirst();
            // Both branches close the cursor and the database. The flag is set to true whenever
            // the query itself succeeds, even if the table has no rows.
            if (result) {
                while (cursor.moveToNext()) {
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }


                db.close();
            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                db.close();
            }
            mark_tab = true;
        } catch (Exception ex) {
            // Any failure to open or query, not only a missing table, ends up here and leads to
            // the create-table branch below.
            mark_tab = false;
            if (probeDb != null && probeDb.isOpen()) {
                probeDb.close();
            }
            Log.e("Exceptiondb", "读写错误");
        }

        // The table exists, so the value is inserted only when the table is empty. Otherwise an
        // unconditioned UPDATE rewrites lgState in every row, so the table holds at most one
        // effective language value.
        if (mark_tab) {
            SQLiteDatabase db = ins.openOrCreateDatabase("coll.db", MODE_PRIVATE, null);
            Cursor cursor = db.query("CollTbl", null, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("lgState", language);
                db.insert("CollTbl", null, values);
            } else {
                db.execSQL("update CollTbl set lgState=?", new Object[]{language});
            }
            cursor.close();
            db.close();
        } else {
            // First run: create CollTbl with an autoincrement id and a single lgState column, then
            // store the code as its first row.
            SQLiteDatabase db = ins.openOrCreateDatabase("coll.db", MODE_PRIVATE, null);
            db.execSQL(" create table  CollTbl(_id integer primary key autoincrement,lgState text)");
            ContentValues values = new ContentValues();
            values.put("lgState", language);
            db.insert("CollTbl", null, values);

            db.close();
        }

        //国家版本
        if (language.equals("zh") || language.equals("tw")) {

            // Only "zh" and "tw" turn English off; every other code, including one not handled
            // below, sets useEnglish to true. For example, "tw" gives false and "de" gives true.
            AppConfig.getInstance().useEnglish = false;
        } else {
            AppConfig.getInstance().useEnglish = true;
        }

        // This edits the live Configuration object of the activity's resources.
        // updateConfiguration below applies it together with the current display metrics.
        Resources res = ins.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // From API 24 (N) the locale is set as a LocaleList, which also becomes the process
        // default. Older versions go through StringUtils.setLocale with the same language and
        // country pairs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each app code maps to a language and country pair, for example "tw" to zh-TW, "in"
            // to id-ID and "ph" to tl-PH. A code not listed here leaves conf unchanged, but the
            // activity still restarts.
            if (language.equals("en")) {
                Locale locale = new Locale("en", "US");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("zh")) {
                Locale locale = new Locale("zh", "CN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("tw")) {
                Locale locale = new Locale("zh", "TW");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("es")) {
                Locale locale = new Locale("ca", "ES");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("it")) {
                Locale locale = new Locale("it", "IT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ar")) {
                Locale locale = new Locale("ar", "EG");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ko")) {
                Locale locale = new Locale("ko", "KR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("pt")) {
                Locale locale = new Locale("pt", "PT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ru")) {
                Locale locale = new Locale("ru", "RU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("th")) {
                Locale locale = new Locale("th", "TH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("vi")) {
                Locale locale = new Locale("vi", "VN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("uk")) {
                Locale locale = new Locale("uk", "UA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("iw")) {
                Locale locale = new Locale("iw", "IL");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("hu")) {
                Locale locale = new Locale("hu", "HU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ka")) {
                Locale locale = new Locale("ka", "GE");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("tr")) {
                Locale locale = new Locale("tr", "TR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("in")) {
                Locale locale = new Locale("id", "ID");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ms")) {
                Locale locale = new Locale("ms", "MY");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("ph")) {
                Locale locale = new Locale("tl", "PH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("fr")) {
                Locale locale = new Locale("fr", "CA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("fa")) {
                Locale locale = new Locale("fa", "AF");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("de")) {
                Locale locale = new Locale("de", "DE");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            } else if (language.equals("hi")) {
                Locale locale = new Locale("hi", "IN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                conf.setLocales(localeList);
            }

        } else {
            // Same code-to-locale table as the API 24 and later branch; keep the two in step when
            // adding a language.
            if (language.equals("en")) {
                StringUtils.setLocale("en", "US", conf);
            } else if (language.equals("zh")) {
                StringUtils.setLocale("zh", "CN", conf);
            } else if (language.equals("tw")) {
                StringUtils.setLocale("zh", "TW", conf);
            } else if (language.equals("es")) {
                StringUtils.setLocale("ca", "ES", conf);
            } else if (language.equals("it")) {
                StringUtils.setLocale("it", "IT", conf);
            } else if (language.equals("ar")) {
                StringUtils.setLocale("ar", "EG", conf);
            } else if (language.equals("ko")) {
                StringUtils.setLocale("ko", "KR", conf);
            } else if (language.equals("pt")) {
                StringUtils.setLocale("pt", "PT", conf);
            } else if (language.equals("ru")) {
                StringUtils.setLocale("ru", "RU", conf);
            } else if (language.equals("th")) {
                StringUtils.setLocale("th", "TH", conf);
            } else if (language.equals("vi")) {
                StringUtils.setLocale("vi", "VN", conf);
            } else if (language.equals("uk")) {
                StringUtils.setLocale("uk", "UA", conf);
            } else if (language.equals("iw")) {
                StringUtils.setLocale("iw", "IL", conf);
            } else if (language.equals("hu")) {
                StringUtils.setLocale("hu", "HU", conf);
            } else if (language.equals("ka")) {
                StringUtils.setLocale("ka", "GE", conf);
            } else if (language.equals("tr")) {
                StringUtils.setLocale("tr", "TR", conf);
            } else if (language.equals("in")) {
                StringUtils.setLocale("id", "ID", conf);
            } else if (language.equals("ms")) {
                StringUtils.setLocale("ms", "MY", conf);
            } else if (language.equals("ph")) {
                StringUtils.setLocale("tl", "PH", conf);
            } else if (language.equals("fr")) {
                StringUtils.setLocale("fr", "CA", conf);
            } else if (language.equals("fa")) {
                StringUtils.setLocale("fa", "AF", conf);
            } else if (language.equals("de")) {
                StringUtils.setLocale("de", "DE", conf);
            } else if (language.equals("hi")) {
                StringUtils.setLocale("hi", "IN", conf);
            }
        }

        // The new locale takes effect for resources loaded after this call. The activity is then
        // relaunched so its layout is inflated again with the new strings.
        res.updateConfiguration(conf, dm);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task before the new
        // LoginActivity starts, so no screen keeps text in the old language.
        Intent intent = new Intent(ins, LoginActivity.class);
        //        可根据情况加入Flag,加入Flag可以杀死原来Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        ins.startActivity(intent);
        ins.finish();

    }

    // Setup order matters here. Window flags and the title feature come before setContentView, the
    // permission request and the privacy dialog are issued before the views are looked up, and
    // restoreLoginInfo needs userInput and passwordInput to be assigned first. finish() in the
    // redirect branches does not end this method, so the rest of onCreate still runs in those
    // cases.
    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView; it has no effect once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers with the tracker so that finishAll, called here and possibly elsewhere, can
        // close this screen too.
        ActivityTracker.getInstance().addActivity(this);

        // 检查应用程序上下文是否存在，如果不存在则跳转到Splash Activity
        AppContextHolder appContextHolder = AppContextHolder.instance;
        if (appContextHolder != null) {
            int errorCode = appContextHolder.state;
            // Only -1 redirects. A state of 1 applies the stored language, and any other value
            // just continues with the normal setup.
            if (errorCode == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                finish();
            } else if (errorCode == 1) {
                DateUtils.initLanguage(LoginActivity.this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(LoginActivity.this, SplashActivity.class));
            finish();
        }


        // Runtime permissions exist only from API 23 (M). Older devices grant them at install, so
        // the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingPermissions.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                for (int i = 0; i < bluetoothPermissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, bluetoothPermissions[i]) !=
                            PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(bluetoothPermissions[i]);
                    }
                }
                if (missingPermissions.size() > 0) {
                    // Request code 100 is the value onRequestPermissionsResult checks for. The
                    // full array is passed, and the system skips any permission that is already
                    // granted.
                    ActivityCompat.requestPermissions(this, bluetoothPermissions,
                            100);
                }
            } else {
                for (int i = 0; i < legacyPermissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, legacyPermissions[i]) !=
                            PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(legacyPermissions[i]);
                    }
                }
                if (missingPermissions.size() > 0) {
                    ActivityCompat.requestPermissions(this, legacyPermissions,
                            100);
                }
            }


        }

        setContentView(R.layout.activity_login);


        filesPath = getFilesDir().toString();

        DateUtils.setContentFitsSystemWindows(LoginActivity.this, true);


// 初始化Apk
        DateUtils.setTransparentStatusBar(LoginActivity.this);
        // Uses both the application context and this activity; it runs after the status bar is
        // made transparent and before the handler exists.
        AppInitializer.getInstance().init(this.getApplicationContext(), LoginActivity.this);


// 初始化变量
        this.handler = new LoginHandler(this);

        this.tipHelper = new TipHelper(LoginActivity.this);
        this.errorCodeHandler = new ErrorDisplay(LoginActivity.this);

        lastCheckTime = AppInfo.getAppVersionCode(this);

// check PrivacySwitch status
        SharedPreferences sharedPreferences = getSharedPreferences("share_data", MODE_PRIVATE);
        privacyAccepted = sharedPreferences.getBoolean(privacyKey, false);
        if (!privacyAccepted) {
            // Any system language other than "zh" gets the English dialog text, so traditional
            // Chinese systems also see English here.
            boolean isEnglish = !AppInfo.getSystemLanguage().equals("zh");
            PrivacyDialog dialog = new PrivacyDialog(this);
            // These views come from the dialog's own layout; each findViewById must return a view,
            // otherwise the setText calls below throw.
            TextView privacyContent = dialog.findViewById(R.id.tv_privacy_tips);
            TextView noButton = dialog.findViewById(R.id.btn_exit);
            TextView confirmButton = dialog.findViewById(R.id.btn_enter);
            TextView noteLabel = dialog.findViewById(R.id.tv_note);
            if (isEnglish) {
                noButton.setText(getResources().getString(R.string.privacy_exit));
                confirmButton.setText(getResources().getString(R.string.privacy_agree));
                noteLabel.setText(getResources().getString(R.string.users_note));
            } else {
                noButton.setText(getResources().getString(R.string.privacy_exit_chinese));
                confirmButton.setText(getResources().getString(R.string.privacy_agree_chinese));
                noteLabel.setText(getResources().getString(R.string.users_note_chinese));
            }
            dialog.show();
            if (isEnglish) {
                privacyTips = getResources().getString(R.string.privacy_tips);
                privacyKey1 = getResources().getString(R.string.privacy_tips_key1);
                privacyKey2 = getResources().getString(R.string.privacy_tips_key2);
                // Precondition: each key must occur inside its tips string. indexOf returns -1
                // when it does not, and -1 as a span start makes setSpan throw.
                this.privacyKey1Index = privacyTips.indexOf(privacyKey1);
                this.privacyKey2Index = privacyTips.indexOf(privacyKey2);
            } else {
                privacyTips = getResources().getString(R.string.privacy_tips_chinese);
                privacyKey1 = getResources().getString(R.string.privacy_tips_key1_chinese);
                privacyKey2 = getResources().getString(R.string.privacy_tips_key2_chinese);
                this.privacyKey1Index = privacyTips.indexOf(privacyKey1);
                this.privacyKey2Index = privacyTips.indexOf(privacyKey2);
            }
            // Each key range gets three spans, a blue color, an 18dp size and a click span.
            // Example: with tips "Read A and B" and key1 "A", the range is 5 to 6.
            SpannableString spannableStringBuilder = new SpannableString(privacyTips);
            ForegroundColorSpan privacyKeyColor = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
            // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end; the text
            // is never edited afterwards here.
            spannableStringBuilder.setSpan(privacyKeyColor, privacyKey1Index, privacyKey1Index + privacyKey1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan privacyKeyColor2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
            spannableStringBuilder.setSpan(privacyKeyColor2, privacyKey2Index, privacyKey2Index + privacyKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            AbsoluteSizeSpan privacyKeySize1 = new AbsoluteSizeSpan(18, true);
            spannableStringBuilder.setSpan(privacyKeySize1, privacyKey1Index, privacyKey1Index + privacyKey1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan privacyKeySize2 = new AbsoluteSizeSpan(18, true);
            spannableStringBuilder.setSpan(privacyKeySize2, privacyKey2Index, privacyKey2Index + privacyKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            PrivacyKey1Span privacyKeySpan = new PrivacyKey1Span(this);
            spannableStringBuilder.setSpan(privacyKeySpan, privacyKey1Index, privacyKey1Index + privacyKey1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            PrivacyKey2Span privacyKeySpan2 = new PrivacyKey2Span(this);
            spannableStringBuilder.setSpan(privacyKeySpan2, privacyKey2Index, privacyKey2Index + privacyKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // LinkMovementMethod makes the click spans respond to touch, and the transparent
            // highlight hides the selection color while a key is pressed.
            privacyContent.setHighlightColor(Color.TRANSPARENT);
            privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
            privacyContent.setText(spannableStringBuilder);

            Display d = getWindowManager().getDefaultDisplay();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog takes 80% of the display width, for example 864 px on a 1080 px wide
            // screen.
            lp.width = (int) (d.getWidth() * 0.8);
            dialogWindow.setAttributes(lp);

            // The dialog stays open until one of these two listeners acts on it; this method does
            // not save the consent flag itself.
            noButton.setOnClickListener(new LoginExitListener(this, dialog));
            confirmButton.setOnClickListener(new LoginSaveListener(this, dialog));
        }


// findViews
        this.hideButton = findViewById(R.id.bt_hide);
        this.languageButton = findViewById(R.id.bt_language);
        this.serverButton = findViewById(R.id.bt_input_server);
        this.registerButton = findViewById(R.id.login_register);
        this.loginButton = findViewById(R.id.login_login);
        this.userInput = findViewById(R.id.logined_user);
        this.passwordInput = findViewById(R.id.logined_pass);

// setOnClickListener
        this.serverButton.setOnClickListener(this);
        this.hideButton.setOnClickListener(this);
        this.languageButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);

// 恢复登录信息
        this.restoreLoginInfo();


// 检测更新
        if (!AppConfig.getInstance().initialized) {
            AppConfig.getInstance().initialized = true;
            if (!this.preferenceHelper.getPreference(this, "user").equals("0"))
                loginRequester.getProjectInfo(this.handler, AppConfig.getInstance().lineType, this.preferenceHelper.getPreference(this, "user"), "PhoneCut-T");
        }
    }


    /**
     * 恢复登录信息
     */
    public final void restoreLoginInfo() {
        // The stored string "0" means no saved value and clears the field. Focus moves to the
        // username and then to the password field, so the password ends up focused with its cursor
        // at the end.
        AppConfig.getInstance().loginInfoRestored = true;
        if (this.preferenceHelper.getPreference(this, "user").equals("0")) {
            this.userInput.setText("");
        } else {
            this.userInput.setText(this.preferenceHelper.getPreference(this, "user"));
        }
        if (this.preferenceHelper.getPreference(this, "pass").equals("0")) {
            this.passwordInput.setText("");
        } else {
            this.passwordInput.setText(this.preferenceHelper.getPreference(this, "pass"));
        }

        this.userInput.requestFocus();
        StringUtils.moveCursorToEnd(this.userInput);
        this.passwordInput.requestFocus();

        StringUtils.moveCursorToEnd(this.passwordInput);
    }


    // AutoSize CustomAdapt hook: returning false makes the library scale this screen by height,
    // not width.
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    // Design size in dp used for that height-based scaling, so 750 dp of design height maps to the
    // full screen height.
    @Override
    public float getSizeInDp() {
        return 750.0f;
    }

    // Reads the userName and password fields, so they must be set before this call. The JSON body
    // carries user, pass and the fixed loginVer value. The 1000 passed here matches the handler
    // case that parses a login reply.
    public final void sendLoginRequest() {
        LoginHandler loginHandler = this.handler;
        int serverIndex = AppConfig.getInstance().lineType;
        String user = this.userName;
        String pass = this.password;
        try {
            JSONObject json = new JSONObject();
            json.put("user", user);
            json.put("pass", pass);
            json.put("loginVer", "timesLogin");
            // The server index is the current AppConfig.lineType, the same value that picks the
            // download host in the handler's update case.
            ApiClient.sendRequest(loginHandler, serverIndex, 1000, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View view) {
        // Each case ends with return, so only one action runs per click, and ids not listed are
        // ignored.
        switch (view.getId()) {
            case R.id.bt_hide:
                // Shows the password as plain text and switches to the open icon. Each branch puts
                // the cursor back at the end, because changing the transformation method can move
                // it.
                if (this.passwordHidden) {
                    this.hideButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.open, null));
                    this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.passwordHidden = false;
                    this.passwordInput.requestFocus();

                    StringUtils.moveCursorToEnd(this.passwordInput);
                    return;
                }
                this.hideButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.close, null));
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.passwordHidden = true;
                this.passwordInput.requestFocus();
                StringUtils.moveCursorToEnd(this.passwordInput);
                return;
            case R.id.bt_input_server:
                // A new dialog is built on every click, and the latest one is stored in
                // serverDialog. The listeners receive the activity, and the connect listener also
                // receives the input field.
                this.serverDialog = new PasswordDialog(this);

                EditText editText = this.serverDialog.editText;    // 获取服务器输入框

                ServerInputListener connectListener = new ServerInputListener(this, editText);   // 创建连接服务器监听器
                this.serverDialog.confirmButton.setOnClickListener(connectListener);       // 设置连接服务器按钮点击监听器

                this.serverDialog.cancelButton.setOnClickListener(new LoginDialogDismissListener(this));                         // 设置取消按钮点击监听器

                this.serverDialog.titleText.setText(getString(R.string.enter_domain_name_address));                          // 设置对话框标题
                this.serverDialog.show();                                   // 显示对话框
                return;
            case R.id.bt_language:
                // The picker is rebuilt on each click. The list order is the order of the entries
                // added below, with names and images added in pairs so their indexes match.
                this.languageDialog = new Dialog(this, R.style.BottomDialog);
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_select_language, null);
                this.languageDialog.setContentView(inflate);
                ListView listView = inflate.findViewById(R.id.list_lg);
                ArrayList<String> languages = new ArrayList<>();
                ArrayList<Integer> imagesId = new ArrayList<>();
                imagesId.clear();
                languages.clear();
                languages.add(getResources().getString(R.string.chinese));
                imagesId.add(R.mipmap.id_zh);
                languages.add(getResources().getString(R.string.chinese_complex));
                imagesId.add(R.mipmap.id_zh);
                // Nested calls run from the innermost out: after the two Chinese entries, English
                // is handled first, then Russian, Italy and so on through German. Each call gets a
                // string id, both lists and an image id. The outermost result supplies the Hindi
                // string, and id_hi is added on the next line.
                languages.add(StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(
                        StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(
                        StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(
                        StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(
                        StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(StringUtils.addLanguage(
                        StringUtils.addLanguage(getResources(),
                        R.string.english, languages, R.mipmap.id_en, imagesId, this),
                        R.string.russian, languages, R.mipmap.id_ru, imagesId, this),
                        R.string.italy, languages, R.mipmap.id_it, imagesId, this),
                        R.string.ukraine, languages, R.mipmap.id_uk, imagesId, this),
                        R.string.korean, languages, R.mipmap.id_ko, imagesId, this),
                        R.string.spain, languages, R.mipmap.id_ca, imagesId, this),
                        R.string.portugal, languages, R.mipmap.id_pt, imagesId, this),
                        R.string.vietnamese, languages, R.mipmap.id_vi, imagesId, this),
                        R.string.thai, languages, R.mipmap.id_th, imagesId, this),
                        R.string.arabic, languages, R.mipmap.id_ar, imagesId, this),
                        R.string.hebrew, languages, R.mipmap.id_iw, imagesId, this),
                        R.string.hungarian, languages, R.mipmap.id_hu, imagesId, this),
                        R.string.georgia, languages, R.mipmap.id_ka, imagesId, this),
                        R.string.turkey, languages, R.mipmap.id_tr, imagesId, this),
                        R.string.indonesia, languages, R.mipmap.id_in, imagesId, this),
                        R.string.philippines, languages, R.mipmap.id_tl, imagesId, this),
                        R.string.malaysia, languages, R.mipmap.id_ms, imagesId, this),
                        R.string.french, languages, R.mipmap.id_fr, imagesId, this),
                        R.string.farsi, languages, R.mipmap.id_fa, imagesId, this),
                        R.string.german, languages, R.mipmap.id_de, imagesId, this).getString(R.string.hindi));
                imagesId.add(R.mipmap.id_hi);
                listView.setAdapter(new LanguageAdapter(this, languages, imagesId));
                listView.setOnItemClickListener(new LanguageItemClickListener(this));
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
                // The dialog content is the screen width minus 16dp and sits 8dp above the bottom.
                // At density 3 on a 1080 px screen that is 1032 px wide with a 24 px margin.
                marginLayoutParams.width = getResources().getDisplayMetrics().widthPixels - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
                marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
                inflate.setLayoutParams(marginLayoutParams);
                this.languageDialog.setCanceledOnTouchOutside(true);
                this.languageDialog.getWindow().setGravity(Gravity.BOTTOM);
                this.languageDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                this.languageDialog.show();
                return;
            case R.id.login_login:
                // The loading dialog stays up until the handler's 1000, 1020, 1022 or 1023 case
                // dismisses it, or until onDestroy cancels it.
                this.loadingDialog = DateUtils.createLoadingDialog(LoginActivity.this, getString(R.string.tip_logging), true);
                this.loadingDialog.show();
                // Login starts with a server-line test, given a callback that holds this activity
                // and the saved user and token rather than the current field text.
                ServerLineManager.getInstance().startTest(new LoginCallback(LoginActivity.this),
                        preferenceHelper.getPreference(this, "user"),
                        preferenceHelper.getPreference(this, "token"));
                return;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                return;
            default:
                return;
        }
    }

    // Clearing active first makes any message still being delivered a no-op. Removing all
    // callbacks and messages drops queued replies so none reach this finished activity.
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
            this.loadingDialog = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    // Key code 4 is KeyEvent.KEYCODE_BACK. Back sends the user to the home screen and finishes
    // this activity rather than returning to a previous screen; every other key goes to the
    // default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        return true;
    }


    // Denials are only logged. The login screen keeps working and nothing asks for the permissions
    // again until the next onCreate.
    @Override
    @SuppressLint({"NewApi"})
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (100 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.e(this.logTag, "Add Permissions fail");
                }
            }
        }
    }


    // The watcher is created only when none exists, and onStop unregisters it and sets it to null,
    // so each resume registers one watcher at most. The watcher gets the handler, which is where
    // the 0 and 1 Bluetooth messages would come from.
    @Override
    public void onResume() {
        super.onResume();
        this.active = true;
        this.restoreLoginInfo();
        if (this.disconnectWatcher == null) {
            BluetoothDisconnectWatcher watcher = new BluetoothDisconnectWatcher(this, this.handler);
            this.disconnectWatcher = watcher;
            watcher.register();
        }
    }

    // After this, active is false, so network replies that arrive while the screen is hidden are
    // dropped, including the one that would dismiss the loading dialog.
    @Override
    public void onStop() {
        super.onStop();
        this.active = false;
        if (this.disconnectWatcher != null) {
            this.disconnectWatcher.unregister();
            this.disconnectWatcher = null;
        }
    }


    // Every orientation request is replaced by 1, the value of
    // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, which keeps this screen in portrait.
    @Override
    public void setRequestedOrientation(int i) {
        super.setRequestedOrientation(1);
    }

    // Called from the handler's 1010 case. The title joins the localized label with " V:" and the
    // version name; the positive button dismisses the dialog and starts the download task with the
    // given url.
    public final void showUpdateDialog(String versionName, String message, String url) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip_version_update) + " V:" + versionName)
                .setMessage(message)
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        new UpdateDownloadTask(LoginActivity.this).execute(url);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Login management handler for processing different types of messages
     */
    @SuppressLint({"HandlerLeak"})
    public static class LoginHandler extends Handler {
        // A weak reference lets the activity be collected while messages are still queued;
        // handleMessage checks it and ignores messages once it is cleared.
        public WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity loginActivity) {
            this.activityRef = new WeakReference<>(loginActivity);
        }

        // Messages are ignored unless the activity is still referenced and active. Case labels can
        // appear in any order in a Java switch, so default placed before 1 and 0 still only
        // catches codes with no case.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (this.activityRef.get() != null) {
                LoginActivity activity = this.activityRef.get();
                if (activity != null && activity.active) {

                    switch (message.what) {
                        case 6:
                            // obj must be a String for this code, or the cast throws. Only the
                            // exact text "BREAK;" marks Wi-Fi as down and shows a toast; any other
                            // text is ignored.
                            if (((String) message.obj).equals("BREAK;")) {
                                AppConfig.getInstance().wifiConnected = false;
                                activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                                return;
                            }
                            return;
                        case 1000:
                            String loginData = (String) message.obj;

                            StringUtils.log("backData--->", loginData, "LOGIN_USER");

                            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                activity.loadingDialog.dismiss();
                            }
                            // The loading dialog is dismissed before the null check, so an empty
                            // reply still ends the spinner.
                            if (loginData == null) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(loginData);
                                int code = json.getInt("code");
                                // A non-zero code goes to ErrorDisplay. Only code 0 counts as
                                // success.
                                if (code != 0) {

                                    activity.errorCodeHandler.showError(code);
                                    return;
                                }
//更新状态
                                activity.preferenceHelper.savePreference(activity, "token", json.getString("token"));

                                activity.preferenceHelper.savePreference(activity, "user", activity.userName);
                                activity.preferenceHelper.savePreference(activity, "pass", activity.password);

                                activity.startActivity(new Intent(activity, ClassifyActivity.class));
                                activity.finish();
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activity.tipHelper.showToast(activity.getString(R.string.error_login_fails));
                                return;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                return;
                            }
                        case 1010:
                            String updateData = (String) message.obj;
                            try {
                                // Parses the update reply with JSON.parseObject. Any failure,
                                // including a missing info object or a non-numeric apk_version for
                                // parseInt, is caught below and only printed, with no dialog
                                // shown.
                                ApkDataInfo apkDataInfo = JSON.parseObject(updateData, ApkDataInfo.class);
                                if (apkDataInfo.getIsNeedUpdate()) {

                                    // isUpdateNeeded compares the server's integer version with
                                    // this app; the dialog is built only when both the server flag
                                    // and this check say yes.
                                    if (activity.tipHelper.isUpdateNeeded(Integer.parseInt(apkDataInfo.getInfo().getApk_version()), activity)) {
                                        String updateMessage = "";
                                        if (AppConfig.getInstance().useEnglish) {
                                            // The regex matches the literal text
                                            // backslash-r-backslash-n, not real line breaks.
                                            // Example: the text "Fix A\r\nFix B" gives the parts
                                            // "Fix A" and "Fix B", and the message becomes "Fix
                                            // A\n\nFix B\n\n", with a blank line after each part.
                                            String[] lines = apkDataInfo.getInfo().getApk_information_en().split("\\\\r\\\\n");

                                            for (String line : lines) {
                                                updateMessage = updateMessage + line + "\n";
                                                updateMessage = updateMessage + "\n";
                                            }
                                        } else {
                                            String[] lines = apkDataInfo.getInfo().getApk_information().split("\\\\r\\\\n");

                                            for (String line : lines) {
                                                updateMessage = updateMessage + line + "\n";
                                                updateMessage = updateMessage + "\n";
                                            }

                                        }
                                        String downloadUrl;
                                        // lineType values 0, 1 and 2 each have a fixed download
                                        // host. Any other value uses AppConfig's getServerUrl, and
                                        // in every case the server's apk_url path is appended.
                                        if (AppConfig.getInstance().lineType == 0) {
                                            downloadUrl = "https://mini.update-server.example" + apkDataInfo.getInfo().getApk_url();
                                        } else if (AppConfig.getInstance().lineType == 1) {
                                            downloadUrl = "https://eu.update-server.example" + apkDataInfo.getInfo().getApk_url();
                                        } else if (AppConfig.getInstance().lineType == 2) {
                                            downloadUrl = "https://eu.mirror-server.example" + apkDataInfo.getInfo().getApk_url();
                                        } else {
                                            downloadUrl = AppConfig.getInstance().getServerUrl() + apkDataInfo.getInfo().getApk_url();
                                        }
                                        activity.showUpdateDialog(apkDataInfo.getInfo().getApk_version_name(), updateMessage, downloadUrl);

                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        case 1020:
                            // This case and the next two each dismiss the spinner and show a
                            // different error toast; none of them clears the stored credentials.
                            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                activity.loadingDialog.dismiss();
                            }
                            activity.tipHelper.showToast(activity.getString(R.string.error_login_fails));
                            return;
                        case 1022:
                            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                activity.loadingDialog.dismiss();
                            }
                            activity.tipHelper.showToast(activity.getString(R.string.error_networt));
                            return;
                        case 1023:
                            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                                activity.loadingDialog.dismiss();
                            }
                            activity.tipHelper.showToast(activity.getString(R.string.error_connt_server));
                            return;
                        default:
                            return;
                        case 1:
                            // Codes 1 and 0 set the shared bleConnected flag that other screens
                            // can read, and show a toast for the connection or disconnection.
                            AppConfig.getInstance().bleConnected = true;
                            activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                            return;
                        case 0:
                            AppConfig.getInstance().bleConnected = false;
                            activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                            return;
                    }
                }
            }
        }
    }
}
