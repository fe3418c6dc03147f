/*
 * Lets the user enter the device's IP address and port, then closes any socket and streams held by
 * BluetoothLink and hands messageHandler to TipHelper.runHandlerTask to start a connection. onCreate
 * restarts from SplashActivity when the shared app state is missing or -1, and fills the fields
 * from AppConfig, showing "0" as empty. ConnectHandler handles the link events: after Wi-Fi
 * connects it sends "GETVF;", parses a version reply, sends "GETPSC;", and on a PSC reply stores
 * the result in AppConfig and sends "USERID:<user>;"; the YES/NO reply sets machineMatched and
 * asks "GETHOMEDIST;", whose reply is cached before the screen closes. The active flag, kept by
 * onResume, onStop and onDestroy, makes the handler ignore messages while the screen is not in the
 * foreground.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothLink;
import app.config.BluetoothDisconnectWatcher;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.link.ConnectionHub;
import app.util.DateUtils;
import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

/**
 * 连接WIFI界面
 */
public class WiFiConnectActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public Button okButton;
    public LinearLayout backLayout;
    /**
     * Address and port fields; on OK their text is written both to preferences and to AppConfig.
     */
    public EditText ipEdit, portEdit;

    public BluetoothDisconnectWatcher connectionMonitor;
    public TipHelper tipHelper;
    public ConnectHandler messageHandler;
    public Context appContext;
    /**
     * Read by ConnectHandler on the main thread; false from onStop until the next onResume, so
     * events in that span are ignored.
     */
    public boolean active = true;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().addActivity(this);

        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            switch (holder.state) {
                case -1:
                    //重新启动应用，退出其他Activity
                    ActivityTracker.getInstance().finishAll();
                    startActivity(new Intent(WiFiConnectActivity.this, SplashActivity.class));
                    this.finish();
                    break;
                case 1:
                    DateUtils.initLanguage(this);
                    break;
            }
        } else {
            //重新启动应用，退出其他Activity
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(WiFiConnectActivity.this, SplashActivity.class));
            this.finish();
        }

        setContentView(R.layout.activity_wifi_connect);

        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(WiFiConnectActivity.this);
        appContext = this.getApplicationContext();
        tipHelper = new TipHelper(this);
        messageHandler = new ConnectHandler(this);

        okButton = (Button) this.findViewById(R.id.bt_ok);
        backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
        ipEdit = (EditText) this.findViewById(R.id.ed_ip);
        portEdit = (EditText) this.findViewById(R.id.ed_port);

        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        ipEdit.clearFocus();
        portEdit.clearFocus();

        // A stored value of "0" is shown as an empty field rather than as the digit.
        if (AppConfig.getInstance().host.equals("0"))
            ipEdit.setText("");
        else
            ipEdit.setText(AppConfig.getInstance().host);

        if (AppConfig.getInstance().port.equals("0"))
            portEdit.setText("");
        else
            portEdit.setText(AppConfig.getInstance().port);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // OK first marks Bluetooth as not active, both in memory and as preference
                // "bleflag" = "1", clears both connection flags and sets onConnect before any new
                // attempt starts.
                AppConfig.getInstance().useBluetooth = false;
                tipHelper.savePreference(appContext, "bleflag", "1");
                AppConfig.getInstance().wifiConnected = false;
                AppConfig.getInstance().bleConnected = false;
                AppConfig.getInstance().onConnect = true;//连接开始
                // Read right after bleActivation was set to false, so here it is false and the
                // Bluetooth streams and socket below are closed along with the plain socket.
                boolean active_ble = AppConfig.getInstance().useBluetooth;
                // Each socket and stream is closed and nulled in turn; an exception from any close
                // is printed and skips every close after it, leaving those fields as they were.
                try {
                    if (BluetoothLink.getInstance().socket != null) {
                        BluetoothLink.getInstance().socket.close();
                        BluetoothLink.getInstance().socket = null;
                    }
                    if (BluetoothLink.getInstance().socketOutput != null) {
                        BluetoothLink.getInstance().socketOutput.close();
                        BluetoothLink.getInstance().socketOutput = null;
                    }
                    if (BluetoothLink.getInstance().socketInput != null) {
                        BluetoothLink.getInstance().socketInput.close();
                        BluetoothLink.getInstance().socketInput = null;
                    }
                    if (active_ble == false) {
                        if (BluetoothLink.getInstance().btOutput != null) {
                            BluetoothLink.getInstance().btOutput.close();
                            BluetoothLink.getInstance().btOutput = null;
                        }
                        if (BluetoothLink.getInstance().btInput != null) {
                            BluetoothLink.getInstance().btInput.close();
                            BluetoothLink.getInstance().btInput = null;
                        }
                        if (BluetoothLink.getInstance().bluetoothSocket != null) {
                            BluetoothLink.getInstance().bluetoothSocket.close();
                            BluetoothLink.getInstance().bluetoothSocket = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Becomes true only when the port text is not a whole number, and then blocks the
                // connection attempt below.
                boolean flag = false;
                String port = StringUtils.getText(portEdit);
                String ipAddress = StringUtils.getText(ipEdit);
                // An empty address is stored as "" in both AppConfig and preferences, which later
                // makes the length check fail.
                if (ipAddress.length() > 0) {
                    tipHelper.savePreference(appContext, "ip", ipAddress);
                    AppConfig.getInstance().host = ipAddress;
                } else {
                    AppConfig.getInstance().host = "";
                    tipHelper.savePreference(appContext, "ip", "");
                }
                if (port.length() > 0) {
                    // Set to true when Integer.parseInt throws: "80a" shows tip_format_wrong and
                    // keeps the previous portNumber, while "8080" is saved; no range check is
                    // made, so "99999" is saved too.
                    boolean isNum = false;
                    try {
                        Integer.parseInt(port);
                    } catch (Exception e) {
                        isNum = true;
                    }

                    if (isNum) {
                        tipHelper.showToast(getString(R.string.tip_format_wrong));
                        flag = true;
                    } else {
                        tipHelper.savePreference(appContext, "port", port);
                        AppConfig.getInstance().port = port;

                    }
                } else {
                    AppConfig.getInstance().port = "";
                    tipHelper.savePreference(appContext, "port", "");
                }
                // wifiConnected was cleared at the top of this branch, so the address decides: a
                // non-empty address with a valid or empty port starts the attempt, an empty
                // address shows show_state74, and a bad port shows only the format tip.
                if (AppConfig.getInstance().wifiConnected == false && AppConfig.getInstance().host.length() > 0) {
                    if (flag == false) {
                        tipHelper.showToast(getString(R.string.tip_connect_device) + "...");
                        tipHelper.runHandlerTask(messageHandler);
                    }
                } else {
                    tipHelper.showToast(getString(R.string.show_state74));
                }
                break;
            case R.id.layout_back:
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built in onCreate on the main thread; it installs itself as ConnectionHub's handler whenever
     * what 1 or 4 arrives.
     */
    @SuppressLint("HandlerLeak")
    public static class ConnectHandler extends Handler {

        /**
         * 使用弱引用 解决Handler 内存泄漏。
         **/
        public WeakReference<WiFiConnectActivity> activityRef;

        public ConnectHandler(WiFiConnectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {//reference获取Activity
                return;//如果Activity为空则直接返回
            }

            WiFiConnectActivity activity = activityRef.get();

            // Events received while the screen is stopped are dropped before any AppConfig flag
            // changes.
            if (activity == null || !activity.active) {
                return;
            }

            int what = msg.what;
            switch (what) {
                case 0:
                    //ble disconnected
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    //ble connected
                    ConnectionHub.getInstance().handler = activity.messageHandler;
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                case 3://wifi disconnect
                    AppConfig.getInstance().wifiConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    break;
                case 4: {
                    // ConnectionHub's handler is pointed at this screen before "GETVF;" is sent
                    // through tipHelper.runTask; case 6 below parses a reply containing V, F and
                    // ";".
                    AppConfig.getInstance().wifiReadyStates = true;
                    ConnectionHub.getInstance().handler = activity.messageHandler;
                    AppConfig.getInstance().wifiConnected = true;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_connected));
                    activity.tipHelper.runTask("GETVF;");
                    break;
                }
                case 5:
                    //wifi connect faile
                    AppConfig.getInstance().wifiConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_connect_faile));
                    break;
                case 6: {
                    String message = (String) msg.obj;
                    if (message != null) {
                        if (message.equals("BREAK;")) {//连接丢失提示
                            // A lost link is re-posted to this same handler as what 3, so the
                            // Wi-Fi flag and tip are set in one place; the parsing below still
                            // runs on the same string.
                            Message me = new Message();
                            me.what = 3;
                            activity.messageHandler.sendMessage(me);
                        }

                        // bdvs is the text between the first V and the first ";", e.g. "V12F34;"
                        // gives "12F34"; fwvs (StringUtils.removeTail) is the text after the first F
                        // without the last character, e.g. "34".
                        String str = "V";
                        int start = message.indexOf(str);
                        String str1 = ";";
                        int end = message.indexOf(str1);
                        if (start != -1 && message.indexOf("F") != -1 && end != -1) {
                            String result = message.substring(start + 1, end);
                            String result1 = StringUtils.removeTail(message, 1, message.indexOf("F") + 1);
                            AppConfig.getInstance().innerVersion = result1;
                            AppConfig.getInstance().outerVersion = result;
                            // The follow-up "GETPSC;" is sent only while either link is marked
                            // connected.
                            if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                                activity.tipHelper.runTask("GETPSC;");
                            }
                        }

                        // result2 is the text between the first ":" and the first ",", e.g.
                        // "PSC:1,..." gives "1", which stores pscData and sets pscDataNull true;
                        // any other value sets pscDataNull false.
                        String psc = "PSC:";
                        int start_psc = message.indexOf(psc);
                        String psc1 = ",";
                        int end_psc = message.indexOf(psc1);
                        if (start_psc != -1 && end_psc != -1) {
                            String result2 = message.substring(message.indexOf(":") + 1, end_psc);
                            String result3 = StringUtils.removeTail(message, 1, message.indexOf(",") + 1);

                            if (result2.equals("1")) {
                                AppConfig.getInstance().phoneId = result3;
                                AppConfig.getInstance().phoneIdMatched = true;
                            } else
                                AppConfig.getInstance().phoneIdMatched = false;

                            // As the Bluetooth chain: log the stored user in with "USERID:<user>;";
                            // the YES/NO reply marks the machine matched. With no stored user the
                            // screen closes here.
                            String user = new PreferenceHelper().getPreference(activity, "user");
                            if (!user.equals("0")) {
                                activity.tipHelper.runTask("USERID:" + user + ";");
                            } else {
                                activity.finish();
                            }
                        }

                        // Only an exact "YES" or "NO" reply sets the machine-match flag; then the
                        // home distance is read, as on the Bluetooth path.
                        if (message.equals("NO")) {
                            AppConfig.getInstance().machineMatched = false;
                            activity.tipHelper.showToast(activity.getString(R.string.tip_no_match_machine));
                            activity.tipHelper.runTask("GETHOMEDIST;");
                        }
                        if (message.equals("YES")) {
                            AppConfig.getInstance().machineMatched = true;
                            activity.tipHelper.runTask("GETHOMEDIST;");
                        }
                        // "HOMEDIST:2.0;" caches "2.0"; the chain ends and the screen closes.
                        if (message.contains("HOMEDIST:") && message.contains(";")) {
                            AppConfig.getInstance().homeDistance = message.substring(message.indexOf(":") + 1, message.indexOf(";"));
                            activity.finish();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing active and removing every queued message keeps nothing pending from running
        // after destruction.
        active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // A new watcher wired to messageHandler is created and registered on resume when none is held.
        if (connectionMonitor == null) {
            connectionMonitor = new BluetoothDisconnectWatcher(this, messageHandler);
            connectionMonitor.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        // onStop unregisters the watcher made by the latest onResume; with active false, any
        // message still delivered is dropped by ConnectHandler.
        if (connectionMonitor != null) {
            connectionMonitor.unregister();
            connectionMonitor = null;
        }
    }

    // 设计图宽度
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

}
