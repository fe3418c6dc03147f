package app.config;

import com.ixderex.data.CustomDataTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared app state: one public static field per value, read and written directly by the screens,
 * listeners and tasks. Loaded from preferences by SplashActivity and from the files in filesDir by
 * DataLoadTask; the rest is session state. getInstance() never returns null.
 */
public class AppConfig {

    public static volatile AppConfig instance = null;

    // ---- server line: 0 main host, 1/2 regional hosts, 3 custom serverAddress (pref "line") ----
    public static int lineType = 0;
    // raw custom server text typed by the user (pref "server_address")
    public static String serverAddress = "";

    // ---- link state ----
    public static boolean bleConnected;
    public static boolean wifiConnected;
    public static boolean onConnect;
    public static boolean wifiReadyStates;
    public static boolean everConnected;
    public static boolean cutFinished;
    public static boolean syncing;

    // true: write to the Bluetooth streams, false: the TCP socket (pref "bleflag" "0" = Bluetooth)
    public static boolean useBluetooth = true;
    // file senders send "TID18871034;" and scramble each chunk; set for the machine firmware
    public static boolean encodeEnabled = false;

    // ---- machine endpoints and devices ("0" = unset) ----
    public static String host = "0";
    public static String port = "0";
    public static String deviceAddress;
    public static String deviceName;
    public static String deviceId;
    public static String deviceKey;
    public static String printName;
    public static String printIp;

    // ---- machine replies ----
    public static String innerVersion;
    public static String outerVersion;
    public static String phoneId;
    public static boolean phoneIdMatched;
    public static boolean machineMatched;
    public static boolean newProtocol;
    public static String homeDistance;

    // ---- cutting parameters (strings are sent verbatim in commands) ----
    public static String aForce = "300";
    public static String bForce = "200";
    public static String cForce = "380";
    public static String speedValue = "300";
    public static boolean reactionEnabled;
    public static String reactionValue;
    public static double agNum;
    public static double csNum;
    public static boolean centerCut = true;
    public static boolean rotate = true;
    public static boolean xMirror = false;
    public static boolean yMirror = true;
    public static boolean sort;
    public static boolean auto;
    public static boolean openAuto;
    public static boolean positioningFilm;
    public static boolean openPositioningFilm;
    public static boolean pipelinedMode;
    public static boolean openLed = true;
    public static double offsetX;
    public static double offsetY;
    public static boolean autoCut = true;
    public static boolean manualCut;
    public static boolean previewEnabled = true;
    public static boolean debugMode;
    public static boolean soundEnabled = true;

    // ---- cut type (1 A/D film, 2 back film, 3 tearing foil, 4 D), category (100..114) ----
    public static int cutType = 1;
    public static int categoryType;
    public static int collectionTab = 1;
    // show the "-DA" full-edge warning before cutting a full-screen film
    public static boolean fullEdgeTipEnabled = true;

    // ---- language: false for "zh"/"tw", true otherwise (set again by LoginActivity.setLanguage) ----
    public static boolean useEnglish = !"zh".equals(AppInfo.getSystemLanguage());

    // ---- account and quota ----
    public static boolean loggedIn;
    public static boolean timesEnabled;
    public static boolean autoRechargeOpen;
    public static boolean rechargeSucceeded;
    public static String num = "0";
    public static String uploadFlag = "0";
    public static String selectedImage;
    // once-per-process guards of LoginActivity
    public static boolean initialized;
    public static boolean loginInfoRestored;

    // ---- file-backed lists (filled by DataLoadTask) ----
    public static List<String> materialThicknessList = new ArrayList<>();
    public static List<String> customNameList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> customSizeList = new ArrayList<>();
    public static List<String> collectionList = new ArrayList<>();
    public static List<String> modifiedInfoList = new ArrayList<>();
    public static List<String> historyInfoList = new ArrayList<>();
    public static List<String> enHistoryInfoList = new ArrayList<>();
    public static List<String> productInfoList = new ArrayList<>();
    public static List<String> adjustNameList = new ArrayList<>();
    // in memory only
    public static List<CustomDataTypeInfo> customDataList = new ArrayList<>();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    // Base URL of the custom server (line 3): "http://" added when no scheme, no trailing "/".
    public String getServerUrl() {
        String url = serverAddress == null ? "" : serverAddress.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
