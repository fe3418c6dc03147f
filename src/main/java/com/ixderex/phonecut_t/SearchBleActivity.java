/*
 * Lists nearby Bluetooth devices, lets the user pick one, and drives the connect-and-handshake
 * exchange with the chosen machine. onCreate checks the app state and location mode, binds the
 * devices list to the adapter, registers bluetoothReceiver and starts discovery. The receiver
 * fills the list, reacts to bonding and forwards link drops to BleHandler. BleHandler works
 * through numbered messages: 1 sends GETVER;, and each reply that arrives as message 6 triggers
 * the next request (GETVF;, GETPSC;, USERID, GETHOMEDIST;), with the results cached in AppConfig.
 * The connecting, pendingConnect, alive and progressDialog fields are shared by the receiver, the
 * handler and the lifecycle callbacks.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.DeviceListAdapter;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.BluetoothDisconnectWatcher;
import app.config.AppInitializer;
import app.config.BluetoothLink;
import app.config.PreferenceHelper;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.ui.listener.ConnectRunnable;
import app.ui.listener.ItemClickListener;
import app.ui.listener.LocationSettingsListener;

import me.jessyan.autosize.internal.CustomAdapt;
import app.util.StringUtils;
import app.util.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CustomAdapt so the layout scale comes from isBaseOnWidth and getSizeInDp at the
 * bottom, and View.OnClickListener for the two title-bar buttons.
 */
@SuppressLint("HandlerLeak")
public class SearchBleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Shows toasts and saves preferences. runHandlerTask is given the handler to start a connect,
     * and runTask is handed each handshake command string.
     */
    public TipHelper bleConnector;
    /**
     * Created in onCreate before any scan, so the receiver can always post to it. It handles what
     * codes 8, 0, 1, 2 and 6.
     */
    public BleHandler handler;
    /**
     * This class only reads it as a gate and clears it. While it is true, a device reaching
     * BOND_BONDED starts a connect. It is reset on BOND_NONE, on success (1), on failure (2) and
     * on a drop with no reconnect pending.
     */
    public boolean connecting = false;// 锁
    /**
     * False between onStop and onStart and after onDestroy. BleHandler drops every message while
     * it is false.
     */
    public boolean alive = true;
    /**
     * Set when a newly bonded device must replace a link that is already open. It makes the
     * receiver forward the next ACL disconnect as message 0, where case 0 clears it and
     * reconnects.
     */
    public boolean pendingConnect = false;
    public LinearLayout backLayout, refreshLayout;
    public ListView listView;
    /**
     * The same list object is handed to deviceAdapter, so edits here followed by
     * notifyDataSetChanged redraw the ListView.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();
    public DeviceListAdapter deviceAdapter;
    /**
     * Replaced each time a scan or connect starts. Whichever dialog is current is cancelled by a
     * shown device, the end of the scan, a handler result or onDestroy.
     */
    public Dialog progressDialog;
    public PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Receives the machine-feature switches derived from the VER: reply in case 6.
     */
    public PreferenceStore modeSwitch;
    /**
     * Runs a ConnectRunnable started by message 1. Message 8 interrupts it and clears the field.
     */
    public Thread workThread;
    /**
     * Filled lazily in startSearch. It stays null on hardware without Bluetooth, in which case no
     * scan ever starts.
     */
    public BluetoothAdapter bluetoothAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes true when location mode is off or cannot be read, and then the location prompt
        // below is shown.
        boolean GPSLock = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
        // 装载
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder contextHolder = AppContextHolder.instance;
        // A missing holder, like state -1 below, sends the app back to SplashActivity. finish()
        // only marks the activity to close, so the rest of onCreate still runs for this instance.
        if (contextHolder == null) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            if (contextHolder.state == -1) {
                // 重启app
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }else if (contextHolder.state == 1) {
                // State 1 reapplies the saved language before the layout is inflated.
                DateUtils.initLanguage(this);
            }
        }
        setContentView(R.layout.activity_buletooth);
        // 初始化
        AppInitializer.getInstance().init(SearchBleActivity.this.getApplicationContext(),this);
        DateUtils.setContentFitsSystemWindows(this,true);
        DateUtils.setTransparentStatusBar(SearchBleActivity.this);
        // 初始化
        this.bleConnector = new TipHelper(this);
        // 实例化Handler
        this.handler = new BleHandler(this);
        this.modeSwitch = new PreferenceStore(getApplicationContext());
        // 获取list
        this.listView = (ListView) findViewById(R.id.lv_ble);
        // 获取后退按钮
        this.backLayout = (LinearLayout) findViewById(R.id.layout_back);
        // 获取刷新按钮
        this.refreshLayout = (LinearLayout) findViewById(R.id.layout_refresh);
        // 获取位置服务是否开启
        try {
            // A missing LOCATION_MODE setting is handled in the catch below exactly like location
            // being off.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                GPSLock = true;
            } else {
                GPSLock = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            GPSLock = true;
        }
        if (GPSLock) {
            // The positive button hands control to LocationSettingsListener with this activity;
            // cancel only closes the dialog.
            new AlertDialog.Builder(SearchBleActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.show_state84)).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.ok_confirm), new LocationSettingsListener(this)).show();
        }
        // 绑定按钮监听事件
        this.backLayout.setOnClickListener(this);
        this.refreshLayout.setOnClickListener(this);
        // 清空devices
        this.devices.clear();
        // 适配器
        this.deviceAdapter = new DeviceListAdapter(this);
        // The adapter gets the list itself, not a copy, which is what lets the receiver and
        // startSearch update the view.
        this.deviceAdapter.deviceList = devices;
        // 绑定到listview
        this.listView.setAdapter(this.deviceAdapter);
        // Item taps go to ItemClickListener, which receives this activity and so can reach its
        // public fields.
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        // 注册蓝牙广播事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND); // 发现设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); // 设备开始搜索
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 设备搜索完毕
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 状态改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 配对状态改变
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 与设备断开连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 与设备连接
        // Registered before startSearch so the DISCOVERY_STARTED broadcast of the first scan is
        // caught. It is unregistered in onDestroy.
        registerReceiver(bluetoothReceiver, filter);
        // 开启蓝牙适配器 开始搜索
        this.startSearch();
    }
    // 蓝牙服务的广播
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each registered broadcast, so it can touch the list, the
        // adapter and the dialogs directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();//获取广播对应的动作

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 1.2.保存获取到的蓝牙设备
                if (device != null) {
                    // 这里保存device：该对象包含了Address
                    boolean flag = false;
                    // This loop sets flag and stops at the first stored entry with an empty name
                    // or address, or when the new device has an empty name or address, or when an
                    // entry has the same name and address. With an empty list the body never runs
                    // and flag stays false.
                    for (BluetoothDevice d : devices) {
                        // 过滤掉address等于null的对象
                        if ((d.getName() != null) && (d.getAddress() != null)) {
                            // 如果d的name和address中有一个size==0，则不弹出。
                            if (d.getName().length() == 0 || d.getAddress().length() == 0) {
                                flag = true;
                                break;
                            }
                        }
                        if ((device.getName() != null) && (device.getAddress() != null)) {
                            // 如果二者有一项size==0，则不加入d。
                            if (device.getName().length() == 0 || device.getAddress().length() == 0) {
                                flag = true;
                                break;
                            }
                        }
                        if ((device.getName() != null) && (device.getAddress() != null)) {
                            // Example: the list holds "Abc" at one address. The same device found
                            // again matches on both name and address and is skipped.
                            if (d.getName().equals(device.getName()) && (d.getAddress().equals(device.getAddress()))) {
                                flag = true;
                                break;
                            }
                        }
                    }

                    // A device is shown only if its name has at least two characters and starts
                    // with A, B, C, E, F, V, L, M, S, T or Z in either case. The length test comes
                    // first, so charAt(0) never sees an empty name. Because a name has one first
                    // letter, at most one block below fires. Example: "a1" is added, while "A" and
                    // "Dx" are not.
                    if (!flag && device.getName() != null) {
                        // 规定蓝牙以“A”，“a”，“B”，“b”，“C”，“c”，“E”，“e”，“F”，f”，“V”，“v”，“L”，“l”，
                        // “M”，“m”，“S”，“s”，“T”，“t”，“Z”，“z”
                        // 在列表中显示。
                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'A')
                                || (device.getName().charAt(0) == 'a'))) {
                            // The first shown device closes the scanning dialog, while discovery
                            // itself keeps running.
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            // The device is appended and the list redrawn at once. The blocks for
                            // the other letters repeat these steps.
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'B')
                                || (device.getName().charAt(0) == 'b'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'C')
                                || (device.getName().charAt(0) == 'c'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'E')
                                || (device.getName().charAt(0) == 'e'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'F')
                                || (device.getName().charAt(0) == 'f'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'V')
                                || (device.getName().charAt(0) == 'v'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'L')
                                || (device.getName().charAt(0) == 'l'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'M')
                                || (device.getName().charAt(0) == 'm'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'S')
                                || (device.getName().charAt(0) == 's'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'T')
                                || (device.getName().charAt(0) == 't'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }

                        if (((device.getName().length()) > 1) && ((device.getName().charAt(0) == 'Z')
                                || (device.getName().charAt(0) == 'z'))) {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bond changes arrive for any device, not only for entries in the list.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = -1;
                // 配对状态
                if (device != null) {
                    // 配对状态
                    state = device.getBondState();
                    // BOND_BONDING needs no action.
                    switch (state) {
                        case BluetoothDevice.BOND_BONDING:

                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // 刷新
                            deviceAdapter.notifyDataSetChanged();
                            // 记录设备
                            BluetoothLink.getInstance().device = device;
                            // Records the bonded device as the current one in BluetoothLink and
                            // AppConfig. Its address and name are persisted under the keys
                            // deviceAddress and deviceName.
                            AppConfig.getInstance().deviceAddress = device.getAddress();
                            AppConfig.getInstance().deviceName = device.getName();
                            bleConnector.savePreference(SearchBleActivity.this.getApplicationContext(), "deviceAddress", device.getAddress());
                            bleConnector.savePreference(SearchBleActivity.this.getApplicationContext(), "deviceName", device.getName());
                            // 如果连接标志true ，发送链接设备请求
                            if (connecting) {
                                // 如果已经打开过一次，连接先断开，然后再连。
                                if (AppConfig.getInstance().bleConnected) {
                                    // 断开
                                    pendingConnect = true;
                                    // Reconnect path: pendingConnect makes the coming ACL
                                    // disconnect reach case 0, which opens a new connect dialog
                                    // and calls runHandlerTask again.
                                    disconnectBle();
                                } else {
                                    // 弹出再试试
                                    progressDialog = DateUtils.createLoadingDialog(SearchBleActivity.this, getString(R.string.tip_connect_device) + "...", true);
                                    // No link is open yet, so the connect dialog is shown and the
                                    // connect task starts directly with this handler.
                                    progressDialog.show();
                                    // 发送任务
                                    bleConnector.runHandlerTask(handler);
                                }
                            }

                            break;
                        // Losing the bond ends any connect attempt. The loop only looks for an
                        // entry with the same name, ignoring case, to decide whether to redraw.
                        case BluetoothDevice.BOND_NONE:
                            connecting = false;
                            // 遍历list 找到等于状态为BOND_NONE的设备
                            for (BluetoothDevice d : devices) {
                                if (d != null) {
                                    if (d.getName().equalsIgnoreCase(device.getName())) {
                                        deviceAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 如果状态为扫描结束
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                }

                // Closes the scanning dialog when discovery ends, whether or not any device was
                // shown.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 如果状态为扫描开始

                progressDialog = DateUtils.createLoadingDialog(SearchBleActivity.this, getString(R.string.search) + "...", true);
                // Every scan start, including one from the refresh button, creates a new loading
                // dialog and overwrites progressDialog.
                progressDialog.show();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // While the machine is linked, only its own disconnect (or the one a pending
                // reconnect causes) becomes handler message 0.
                if (pendingConnect || BluetoothDisconnectWatcher.isMachineDisconnect(intent)) {
                    // The message is queued, so case 0 runs after onReceive returns and only if
                    // alive is still true.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }
    };

    /**
     * 断开蓝牙连接
     */
    public final void disconnectBle() {
        // Shows a notice toast, closes the link and then clears the static BluetoothLink.instance.
        // Any exception is printed and swallowed, and pendingConnect stays as the caller set it.
        try {
            this.bleConnector.showToast(getString(R.string.show_state83));
            //断开连接
            BluetoothLink.getInstance().disconnect();
            //设置空
            if (BluetoothLink.instance != null) {
                BluetoothLink.instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * 开启蓝牙适配器 开始搜索设备
     */

    public final void startSearch() {
        // If Bluetooth is off, this only calls enable() and returns without scanning. The list
        // then fills only after a later call, such as the refresh button.
        if(bluetoothAdapter==null){
            bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter != null) {
            // 如果没开启
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            } else {
                // 清空列表
                runOnUiThread(()->devices.clear());
                // runOnUiThread runs the clear at once when called on the main thread, as from
                // onCreate and onClick, so this redraw sees the empty list.
                deviceAdapter.notifyDataSetChanged();
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isDiscovering()) {
                        // Any running discovery is cancelled first so that startDiscovery begins a
                        // fresh scan.
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
                // 开始扫描
                bluetoothAdapter.startDiscovery();
            }

        }
    }

    /**
     * 标题栏按钮监听事件
     */
    @Override
    public void onClick(View v) {
        // Back closes the screen. Refresh clears the list and scans again through startSearch.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_refresh: {
                // 停止扫描，再开始扫描
                this.startSearch();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    public static class BleHandler extends Handler {

        /**
         * Holds the activity weakly, so queued messages do not keep a closed activity in memory.
         */
        public WeakReference<SearchBleActivity> activityRef;

        public BleHandler(SearchBleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Created in onCreate, so it runs on the main thread. Codes: 8 closes the screen, 0 means
         * the link dropped, 1 connected, 2 connect failed, and 6 carries a reply string from the
         * machine. Any other code does nothing.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (activityRef.get() == null)
                return;
            SearchBleActivity activity = activityRef.get();
            // Messages are dropped once the activity is collected or while alive is false, that
            // is, after onStop.
            if (activity == null || !activity.alive) {
                return;
            }
            switch (message.what) {
                // Stops the worker thread and any dialog before closing the screen.
                case 8:
                    // 停止线程，Dialog消失，Activity关闭
                    if (activity.workThread != null) {
                        activity.workThread.interrupt();
                        activity.workThread = null;
                    }
                    if (activity.progressDialog != null) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                    }
                    activity.finish();
                    break;
                // The link is closed. With pendingConnect set, this is the drop caused by
                // disconnectBle, so the flag is cleared and the connect task restarts. Otherwise
                // connecting ends and the user sees the closed toast.
                case 0:
                    if (activity.progressDialog != null) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                    }
                    // 设置ble
                    AppConfig.getInstance().bleConnected = false;
                    if (activity.pendingConnect) {
                        activity.pendingConnect = false;
                        activity.progressDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.tip_connect_device) + "...", true);
                        activity.progressDialog.show();
                        activity.bleConnector.runHandlerTask(activity.handler);
                    } else {
                        activity.connecting = false;
                        activity.bleConnector.showToast(activity.getString(R.string.tip_ble_close));
                    }
                    break;
                // bleConnected is set before GETVER; goes out, so the checks in case 6 take their
                // always-send branch during this handshake. workThread runs ConnectRunnable until
                // case 8 interrupts it.
                case 1:
                    // 设定连接成功标志
                    AppConfig.getInstance().everConnected = true;
                    activity.connecting = false;
                    if (activity.progressDialog != null) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                    }
                    AppConfig.getInstance().bleConnected = true;
                    activity.bleConnector.showToast(activity.getString(R.string.tip_ble_connected));
                    // 发送版本号与返回机器机型请求
                    activity.bleConnector.runTask("GETVER;");
                    // 创建Progressdialog
                    activity.progressDialog = DateUtils.createLoadingDialog(activity, "......", false);
                    // 显示
                    activity.progressDialog.show();
                    // 启动超时线程
                    activity.workThread = new Thread(new ConnectRunnable(activity));
                    activity.workThread.start();
                    break;
                // Failed connect: close the dialog, clear both flags and tell the user.
                case 2:
                    // 取消压力条
                    if (activity.progressDialog != null) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                    }
                    activity.connecting = false;
                    // 设置连接状态
                    AppConfig.getInstance().bleConnected = false;
                    // 提示连接失败
                    activity.bleConnector.showToast(activity.getString(R.string.tip_ble_connect_faile));
                    break;
                // message.obj carries one reply string. The checks below are separate ifs, not
                // else-ifs, so one string can trigger several of them. The handshake order is:
                // VER: reply, then GETVF;. A V…F…; reply leads to GETPSC;. A PSC: reply leads to
                // USERID. YES or NO leads to GETHOMEDIST;, and the HOMEDIST: reply is cached.
                case 6:
                    // 版本号，返回机型，用户确认匹配机器，返回主动距离，
                    String str = (String) message.obj;
                    if (str != null) {
                        // BREAK; is passed on to this same handler as message 3.
                        if (str.equals("BREAK;")) {
                            Message msg = new Message();
                            msg.what = 3;
                            activity.handler.sendMessage(msg);
                        }
                        if (str.contains("VER:")) {
                            // 截取命令版本号
                            try {
                                String versionNumber;
                                // The version text runs from just after the first colon to the
                                // first semicolon, or to the end when there is no semicolon.
                                // Example: "VER:1.2.35;" gives "1.2.35".
                                if (str.indexOf(";") != - 1) {
                                    versionNumber = str.substring(str.indexOf(":") + 1, str.indexOf(";"));
                                } else {
                                    versionNumber = str.substring(str.indexOf(":") + 1, str.length());
                                }

                                // 机型
                                int versionCmd = 0;
                                if (versionNumber != null) {
                                    // split takes a regex, hence the escaped dot. The third field
                                    // becomes versionCmd, and with fewer than three fields it
                                    // stays 0. Example: "1.2.35" gives 35. A non-numeric field
                                    // throws and is caught below, which skips feature setup, but
                                    // GETVF; is still sent.
                                    String[] par = versionNumber.split("\\.");
                                    for (int i = 0; i < par.length; i++) {
                                        if (i == 2) {
                                            versionCmd = Integer.parseInt(par[i]);
                                        }
                                    }
                                }
                                // 通过机型获取支持的功能
                                ArrayList<String> data = (ArrayList<String>) DateUtils.getMachineFeatures(versionCmd);
                                // 判断是否支持特殊功能
                                if (data.size() > 0) {
                                    // Each listed feature name switches on the matching modeSwitch
                                    // setting. Entries are applied in list order, so whichever of
                                    // "对刀" and "普通" comes later decides the auto-knife setting.
                                    for (int i = 0; i < data.size(); i++) {
                                        if (data.get(i).equals("对刀")) {
                                            activity.modeSwitch.setAutoKnife(true);
                                        }
                                        if (data.get(i).equals("卷材")) {
                                            activity.modeSwitch.setRollModel(true);
                                        }
                                        if (data.get(i).equals("流水灯")) {
                                            activity.modeSwitch.setLedModel(true);
                                        }
                                        if (data.get(i).equals("普通")) {
                                            activity.modeSwitch.setAutoKnife(false);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // 忽略解析异常
                            }
                            // 发送命令VER:XXXX.X.X.XX
                            activity.bleConnector.runTask("GETVF;");

                        }

                        if (str.contains("V") && str.contains("F") && str.contains(";")) {
                            // The outer version is the text between the first V and the first
                            // semicolon. Example: "V12F34;" gives "12F34".
                            String subStr = str.substring(str.indexOf("V") + 1, str.indexOf(";"));
                            // The inner version comes from StringUtils.removeTail, given the
                            // position just past the first F.
                            String figureData = StringUtils.removeTail(str, 1, (str.indexOf("F") + 1));
                            // 缓存版本
                            AppConfig.getInstance().innerVersion = figureData;// 内版本
                            AppConfig.getInstance().outerVersion = subStr;// 外版本
                            // 点击同步才再次获取，同步结束
                            if (!AppConfig.getInstance().bleConnected) {
                                // While bleConnected is false, GETPSC; is sent only during a sync;
                                // while connected, it is always sent. The same rule guards
                                // GETHOMEDIST; below.
                                if (AppConfig.getInstance().syncing) {
                                    // 发送查询请求
                                    activity.bleConnector.runTask("GETPSC;");
                                }
                            } else {
                                // 发送查询请求
                                activity.bleConnector.runTask("GETPSC;");
                            }

                        }
                        if (str.contains("PSC:") && str.contains(",")) {
                            // isMatchSub is the text between the first colon and the first comma.
                            // Only "1" stores the tail as phoneId and marks the phone ID as
                            // matched.
                            String isMatchSub = str.substring(str.indexOf(":") + 1, str.indexOf(","));
                            String UIDSub = StringUtils.removeTail(str, 1, (str.indexOf(",") + 1));
                            if (isMatchSub.equals("1")) {
                                AppConfig.getInstance().phoneId = UIDSub;// 记录手机ID
                                AppConfig.getInstance().phoneIdMatched = true;
                            } else {
                                AppConfig.getInstance().phoneIdMatched = false;
                            }

                            // 发送登录指令
                            if (activity.preferences.getPreference(activity, "user") != null) {
                                // The login command USERID:<user>; is sent only when the user
                                // preference exists and is not "0".
                                if (!activity.preferences.getPreference(activity, "user").equals("0")) {
                                    activity.bleConnector.runTask(StringUtils.builder("USERID:").append(activity.preferences.getPreference(activity, "user")).append(";").toString());
                                }
                            }

                        }

                        // NO and YES must be the whole reply. Both record the match result and
                        // request the home distance under the connected/syncing rule.
                        if (str.equals("NO")) {
                            AppConfig.getInstance().machineMatched = false;
                            // 提示与机器不匹配
                            activity.bleConnector.showToast(activity.getString(R.string.tip_no_match_machine));
                            // 发送请求当前位置
                            if (!AppConfig.getInstance().bleConnected) {
                                if (AppConfig.getInstance().syncing) {
                                    activity.bleConnector.runTask("GETHOMEDIST;");
                                }
                            } else {
                                activity.bleConnector.runTask("GETHOMEDIST;");
                            }
                        }
                        if (str.equals("YES")) {
                            AppConfig.getInstance().machineMatched = true;
                            // 发送请求当前位置
                            if (!AppConfig.getInstance().bleConnected) {
                                if (AppConfig.getInstance().syncing) {
                                    activity.bleConnector.runTask("GETHOMEDIST;");
                                }
                            } else {
                                activity.bleConnector.runTask("GETHOMEDIST;");
                            }
                        }
                        // Example: "HOMEDIST:120;" stores homeDistance as the text "120".
                        if (str.contains("HOMEDIST:") && str.contains(";")) {
                            String rederrSub = str.substring(str.indexOf(":") + 1, str.indexOf(";"));
                            // 缓存主动距离
                            AppConfig.getInstance().homeDistance = rederrSub;
                        }
                    }
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
            }
        }
    }

    // 用户按钮监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and consumes the event; other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whatever orientation a caller requests, portrait is applied.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 设置竖屏显示
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 蓝牙销毁
     */

    @Override
    public void onDestroy() {
        // alive and the queued messages are cleared first, so no later handler step touches this
        // activity. Then scanning stops, the receiver from onCreate is unregistered and any open
        // dialog is closed.
        super.onDestroy();
        // Activity 列表
        ActivityTracker.getInstance().removeActivity(this);
        // 设置alive为false
        this.alive = false;
        // 移除消息
        this.handler.removeCallbacksAndMessages(null);
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        unregisterReceiver(bluetoothReceiver);
        // progressDialog is set to null only when it was still showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * alive is set back to true here, so BleHandler resumes work when the screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.alive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Messages that arrive while the screen is stopped are dropped by BleHandler, and any
        // running discovery is cancelled.
        this.alive = false;
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * For CustomAdapt, false makes screen adaptation follow the height rather than the width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * The design size in dp against which the height is scaled.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }
}
