/*
 * Shows the launch screen with a two-second fade-in while it prepares the app. On a write thread
 * it extracts the bundled database from an asset zip when the database file is missing or empty,
 * then opens it through DatabaseHelper. On the main thread it copies stored settings into the
 * AppConfig singleton, starts DataLoadTask on its own thread, and sends either an auto-login
 * request or a count request. Replies come back through SplashHandler, which holds the activity
 * weakly and drops messages while the active flag is false; a login reply is always followed by
 * the count request.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppExecutors;
import app.config.ApiRequests;
import app.config.BluetoothDisconnectWatcher;
import app.config.DataLoadTask;
import app.config.DatabaseHelper;
import app.config.FileListLoader;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.ui.listener.SplashAnimationListener;
import me.jessyan.autosize.internal.CustomAdapt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淡入动画启动闪屏页
 */
@SuppressLint("NewApi")
public class SplashActivity extends AppCompatActivity implements CustomAdapt {
    /**
     * Set true in onResume and false in onStop and onDestroy; SplashHandler ignores every message
     * while it is false, so replies that arrive while the screen is stopped are dropped and their
     * AppConfig updates never happen.
     */
    public boolean active = true;//判断activity是否被销毁
    public final String tag = "Splash";

    /**
     * Supplies every machine setting read in onCreate and is also handed to DataLoadTask.
     */
    public FileListLoader settings =new FileListLoader();  //文件存取
    /**
     * Read for the stored user and token; SplashHandler writes now_usable and now_usable_day into
     * it from the login reply.
     */
    public PreferenceHelper userPrefs=new PreferenceHelper();  //文件存取
    /**
     * Created in onCreate before any request is sent and before onResume builds the watcher, so
     * both the network replies and the Bluetooth watcher post to this one handler.
     */
    public SplashHandler handler;
    public ApiRequests requester = new ApiRequests();
    public TipHelper tipHelper;
    /**
     * Filled from getFilesDir in onCreate before DataLoadTask receives it.
     */
    public String filesPath;

    /**
     * Created and registered in onResume only when null, then unregistered and cleared in onStop,
     * so repeated resume and stop cycles never stack registrations.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Runs in the background and is not awaited; onCreate carries on at once, so nothing later
        // in onCreate can assume the database is ready.
        AppExecutors.runOnWriteThread(() -> {
            Context appContext = getApplicationContext();
            File dbFile = appContext.getDatabasePath(DatabaseHelper.DB_NAME);
            // Extraction happens only when the file is absent or has length 0; an existing
            // non-empty database is never overwritten by the asset.
            boolean needExtract = !dbFile.exists() || dbFile.length() == 0;

            if (needExtract) {
                // 确保数据库目录存在
                File dbDir = dbFile.getParentFile();
                // The mkdirs result is not checked; if the directory can't be made, opening the
                // output stream throws and the catch below removes any leftover file.
                if (dbDir != null && !dbDir.exists()) {
                    dbDir.mkdirs();
                }

                // 解压zip文件
                InputStream zipInputStream = null;
                ZipInputStream zis = null;
                FileOutputStream fos = null;

                try {
                    zipInputStream = appContext.getAssets().open("miniData.zip");
                    zis = new ZipInputStream(new BufferedInputStream(zipInputStream));

                    ZipEntry entry;
                    // Entries are scanned in order, and the first whose name equals DB_NAME or
                    // ends with "/" plus DB_NAME is written out; a name inside a folder matches,
                    // but one with a prefix and no slash before DB_NAME does not.
                    while ((entry = zis.getNextEntry()) != null) {
                        String entryName = entry.getName();

                        // Any entry whose name contains ".." is skipped before the name test, so
                        // it is never written even if it ends with the database name.
                        if (entryName.contains("..")) {
                            continue;
                        }

                        // 查找数据库文件
                        if (entryName.equals(DatabaseHelper.DB_NAME) || entryName.endsWith("/" + DatabaseHelper.DB_NAME)) {
                            fos = new FileOutputStream(dbFile);
                            byte[] buffer = new byte[8192];
                            int count;
                            // The zip stream yields only the current entry's bytes and returns -1
                            // at its end, which ends this copy loop.
                            while ((count = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, count);
                            }
                            fos.flush();
                            Log.e("MiniDataExtractor", "数据库解压成功: " + dbFile.getAbsolutePath());
                            // Stops at the first match, so later matching entries are ignored; the
                            // streams are closed in the finally block rather than through
                            // closeEntry.
                            break;
                        }
                        zis.closeEntry();
                    }

                    // 验证解压结果
                    if (!dbFile.exists() || dbFile.length() == 0) {
                        Log.e("MiniDataExtractor", "解压失败：数据库文件为空");
                        dbFile.delete();
                    }

                } catch (IOException e) {
                    // A read or write failure deletes the partial file so the next launch sees it
                    // missing and extracts again.
                    Log.e("MiniDataExtractor", "解压miniData.zip失败", e);
                    if (dbFile.exists()) {
                        dbFile.delete();
                    }
                } finally {
                    // Each close sits in its own try, so a failing close never skips the closes
                    // after it.
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) { }
                    try {
                        if (zis != null) zis.close();
                    } catch (IOException e) { }
                    try {
                        if (zipInputStream != null) zipInputStream.close();
                    } catch (IOException e) { }
                }
            }
            // Reached whether or not extraction ran or succeeded; the database is opened here on
            // the background thread.
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            dbHelper.getReadableDatabase();
        });

        // 初始化
        DateUtils.initLanguage(this);
		// The inflated root is kept because the fade is started on it at the end of onCreate.
		View view = View.inflate(this, R.layout.activity_splash, null);//加载基布局
		setContentView(view);//显示基布局

        Application appContext = getApplication();
        // Built only when none exists yet, so a second launch of this screen keeps the existing
        // holder.
        if (AppContextHolder.instance == null) {
            AppContextHolder.instance = new AppContextHolder(appContext);
        }

        filesPath=getFilesDir().toString();

        //配置状态栏
        DateUtils.setContentFitsSystemWindows(this, false);
        Window window = getWindow();
        //设置沉浸式效果

        //设置全屏且状态栏背景透明的沉浸式效果
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // This flag is needed for the status bar colour set on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.transparent));

        // Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DateUtils.setStatusBarStyle(this, 3, false);
        }
        // Android 6.0以下需要厂商ROM适配
        else {
            if (DateUtils.isRom("MIUI")) {
                // MIUI ROM
                DateUtils.setStatusBarStyle(this, 0, false);
            } else if (DateUtils.isRom("FLYME")) {
                // Flyme ROM
                DateUtils.setStatusBarStyle(this, 1, false);
            }
        }

        tipHelper = new TipHelper(this);  //实例消息弹出复合框体

        // Must exist before the login or count request below, since both receive it for their
        // replies.
        handler = new SplashHandler(this);

        //文件存取赋值
        //机型 0 普通 1PM17  2PM17II 3双出
        String line=settings.getPreference(this,"line");
        // Only "0" to "3" are mapped; any other stored value leaves lineType as AppConfig already
        // holds it.
        if(line.equals("0")){
            AppConfig.getInstance().lineType = 0;
        }else if(line.equals("1")){
            AppConfig.getInstance().lineType = 1;
        }else if(line.equals("2")){
            AppConfig.getInstance().lineType = 2;
        }else if(line.equals("3")){
            AppConfig.getInstance().lineType = 3;//双出
        }
        //激光笔
        if(settings.getPreference(this,"openled").equals("0")){
            AppConfig.getInstance().openLed = true;
        }else {
            AppConfig.getInstance().openLed = false;
        }
        //模式 0间歇 1流水
        if(settings.getPreference(this,"pipelined_mode").equals("0")){
            AppConfig.getInstance().pipelinedMode = false;
        }else {
            AppConfig.getInstance().pipelinedMode = true;
        }
        //居中切
        if(settings.getPreference(this,"center_cut").equals("0")){
            AppConfig.getInstance().centerCut = true;
        }else {
            AppConfig.getInstance().centerCut = false;
        }
         //蓝牙弹窗
        if(settings.getPreference(this,"bleflag").equals("0")){
            AppConfig.getInstance().useBluetooth = true;
        }else {
            AppConfig.getInstance().useBluetooth = false;
        }
        //增序 0不开 1开启
        if(settings.getPreference(this,"sort").equals("0")){
            AppConfig.getInstance().sort = false;
        }else {
            AppConfig.getInstance().sort = true;
        }
        //旋转切
        if(settings.getPreference(this,"rotate").equals("0")){
            AppConfig.getInstance().rotate = true;
        }else {
            AppConfig.getInstance().rotate = false;
        }
        //自动切
        if(settings.getPreference(this,"auto").equals("0")){
            AppConfig.getInstance().auto = false;
        }else {
            AppConfig.getInstance().auto = true;
        }
        //延迟自动切
        String open_auto=settings.getPreference(this,"open_auto");
        // This is the one setting checked for null here; null is treated like "0" and turns
        // delayed auto cut off.
        if(open_auto==null) {
            AppConfig.getInstance().openAuto = false;
        }else {
            if (open_auto.equals("0")) {
                AppConfig.getInstance().openAuto = false;
            } else {
                AppConfig.getInstance().openAuto = true;
            }
        }
        //补正 0关闭 1开启
        if(settings.getPreference(this,"positioning_film").equals("0")){
            AppConfig.getInstance().positioningFilm = false;
        }else {
            AppConfig.getInstance().positioningFilm = true;
        }
        //显示补正 0关闭 1打开
        if(settings.getPreference(this,"open_positioning_film").equals("0")){
            AppConfig.getInstance().openPositioningFilm = false;
        }else {
            AppConfig.getInstance().openPositioningFilm = true;
        }
        //镜面 0 普通 1X镜面
        if(settings.getPreference(this,"xmirror").equals("0")){
            AppConfig.getInstance().xMirror = false;
        }else {
            AppConfig.getInstance().xMirror = true;
        }
        //镜面 0 普通 1Y镜面
        if(settings.getPreference(this,"ymirror").equals("0")){
            AppConfig.getInstance().yMirror = true;
        }else {
            AppConfig.getInstance().yMirror = false;
        }
        //A压力
        String a_force=settings.getPreference(this,"a_force");
        // "0" is replaced by the default "300" (B uses "200", C uses "380"); any other string is
        // stored unchecked, so "250" stays "250".
        if(a_force.equals("0")){
            AppConfig.getInstance().aForce = "300";
        }else {
            AppConfig.getInstance().aForce = a_force;
        }
        //B压力
        String b_force=settings.getPreference(this,"b_force");
        if(b_force.equals("0")){
            AppConfig.getInstance().bForce = "200";
        }else {
            AppConfig.getInstance().bForce = b_force;
        }
        //C(切入)压力
        String c_froce=settings.getPreference(this,"c_force");
        if(c_froce.equals("0")){
            AppConfig.getInstance().cForce = "380";
        }else {
            AppConfig.getInstance().cForce = c_froce;
        }
        //普通切脉宽
        String agNum=settings.getPreference(this,"agNum");
        // An empty string leaves agNum as it was; any zero text such as "0" or "0.00" becomes 0.0,
        // and "1.5" becomes 1.5. Text that is not a number makes parseDouble throw, and nothing
        // here catches it.
        if(agNum.length()>0){
            if(Double.parseDouble(agNum)==0){
                AppConfig.getInstance().agNum = 0.0;
            }else {
                AppConfig.getInstance().agNum = Double.parseDouble(agNum);
            }
        }
        //精切脉宽
        String csNum=settings.getPreference(this,"csNum");
        if(csNum.length()>0){
            if(Double.parseDouble(csNum)==0){
                AppConfig.getInstance().csNum = 0.0;
            }else {
                AppConfig.getInstance().csNum = Double.parseDouble(csNum);
            }
        }
        //打印机IP
        AppConfig.getInstance().printIp = settings.getPreference(this,"printIp");
        //设备ID
        AppConfig.getInstance().deviceId = settings.getPreference(this,"deviceID");
        AppConfig.getInstance().deviceKey = settings.getPreference(this,"deviceKey");
        //设备名称
        AppConfig.getInstance().printName = settings.getPreference(this,"printName");
        //自动封切机
        AppConfig.getInstance().host = settings.getPreference(this,"ip");
        AppConfig.getInstance().port = settings.getPreference(this,"port");
        //蓝牙名称
        AppConfig.getInstance().deviceAddress = settings.getPreference(this,"deviceAddress");
        AppConfig.getInstance().deviceName = settings.getPreference(this,"deviceName");
        //找回原点距离
        AppConfig.getInstance().homeDistance = settings.getPreference(this,"homeDistance");
        //正式服务器
        AppConfig.getInstance().serverAddress = settings.getPreference(this,"server_address");
        //加载本地数据
        Thread thread = new Thread(new DataLoadTask(settings, filesPath));
        thread.start();

        // Any stored token other than "0" triggers auto-login; either way the count request is
        // sent, because the 1001 branch of SplashHandler issues it after the login reply.
        if(!userPrefs.getPreference(this,"token").equals("0")){  //token存在，取出用户名/token实现自动登录
            requester.sendLogin(handler,AppConfig.getInstance().lineType,  //机器型号
                    userPrefs.getPreference(this,"user"),userPrefs.getPreference(this,"token"));
        }else{
            //取得次数条数目
            requester.submitUrl(handler,AppConfig.getInstance().lineType, "http://vendor.example/app/num.txt");
        }

		//创建动画
		AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
		
		// Fades the whole layout from 30% to full opacity over 2000 ms.
		alpha.setDuration(2000);
		//开启动画
		view.startAnimation(alpha);
		//动画监听
		alpha.setAnimationListener(new SplashAnimationListener(this));

		
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and the queue keeps any pending reply from reaching a destroyed
        // activity.
        active = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // 捕获蓝牙连接断开事件
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this,handler);
            disconnectWatcher.register();
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // From here until onResume, SplashHandler drops messages and the Bluetooth watcher is
        // gone.
        active = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //不进行横竖屏旋转
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    public static class SplashHandler extends Handler {

        //弱引用持有activity
        public WeakReference<SplashActivity> weak;

        /**
         * The weak reference keeps queued messages from holding the activity alive after it is
         * gone.
         */
        public SplashHandler(SplashActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //弱引用的正确使用方法，避免引起内存泄露
            if (weak.get() == null) {
                return;
            }

            SplashActivity activity = weak.get();
            // The reference is read again because it can be cleared between the two calls;
            // inactive activities are skipped as well.
            if (activity == null || !activity.active) {
                return;
            }
            switch (msg.what) {
                // Marks Bluetooth as disconnected in AppConfig and tells the user.
                case 0: // 蓝牙断开
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 6:
                    // Only an obj exactly equal to "BREAK;" marks Wi-Fi as disconnected; any other
                    // text is ignored.
                    if(((String)msg.obj).equals("BREAK;")){
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
                case 1001:  //网络返回数据
                {
                    String backData=(String)msg.obj;
                    Log.e(activity.tag, "backData--->" + (String)msg.obj);
                    if(backData!=null){
                        JSONObject DataData=null;
                        try {
                            DataData = new JSONObject(backData);
                            //返回json中可用次数/可用天数赋值"now_usable"/"now_usable_day"
                            if (DataData.getInt("code") != 0){
                                AppConfig.getInstance().loggedIn = false;
                                AppConfig.getInstance().timesEnabled = true;
                            } else {
                                activity.userPrefs.savePreference(activity, "now_usable",DataData.getString("data"));
                                AppConfig.getInstance().loggedIn = true;
                                if(DataData.getInt("is_times")==0){
                                    AppConfig.getInstance().timesEnabled = false;
                                }else {
                                    AppConfig.getInstance().timesEnabled = true;
                                }
                                if(DataData.getInt("auto_recharge_open_status")==0){
                                    AppConfig.getInstance().autoRechargeOpen = false;
                                }else {
                                    AppConfig.getInstance().autoRechargeOpen = true;
                                }
                                activity.userPrefs.savePreference(activity, "now_usable_day",DataData.getString("auto_recharge_time"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //取得次数条数目
                    activity.requester.submitUrl(activity.handler,AppConfig.getInstance().lineType, "http://vendor.example/app/num.txt");
                }
                break;
                case 1011:  //网络返回数据
                {
                    String backData=(String)msg.obj;
                    Log.e(activity.tag, "backData--->" + (String)msg.obj);
                    if(backData!=null){
                        JSONObject DataData=null;
                        try {
                            DataData = new JSONObject(backData);
                            // Stores the getNum string; on malformed JSON, num keeps its earlier
                            // value.
                            AppConfig.getInstance().num = DataData.getString("getNum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Screen adaptation scales against a 750 dp design size measured along the height, because
     * isBaseOnWidth returns false.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth(){return false;}
}
