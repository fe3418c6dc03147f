/*
 * Shows the usage-instructions screen, whose only action is to close it, through the back layout
 * or the Back key. onCreate checks the app context state and may send the user back through the
 * splash screen before it loads the layout and binds the back layout. Between onResume and onStop
 * a BluetoothDisconnectWatcher posts connection messages to InstructionsHandler. The handler
 * updates the shared Bluetooth and Wi-Fi flags in AppConfig and shows toasts only while the
 * resumed flag is true.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

/**
 * 使用说明
 */
public class InstructionsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * The only clickable view; onClick closes the screen when it is tapped.
     */
    public LinearLayout backLayout;
    public TipHelper toaster;
    public BluetoothDisconnectWatcher disconnectWatcher;
    /**
     * True from onResume until onStop or onDestroy; InstructionsHandler ignores every message
     * while it is false.
     */
    public boolean resumed = true;// 是否还在运行
    public InstructionsHandler handler;

    @SuppressLint("HandlerLeak")
    public static class InstructionsHandler extends Handler {
        public WeakReference<InstructionsActivity> activityRef;

        public InstructionsHandler(InstructionsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (this.activityRef.get() == null) {
                return;
            }
            InstructionsActivity activity = activityRef.get();
            if (activity == null || !activity.resumed) {//说明当前Activity已经不再运行了
                return;
            }
            // Codes 0 and 1 set the Bluetooth flag false or true, code 6 handles Wi-Fi, and any
            // other code is ignored.
            switch (msg.what) {
                case 0: //BT_CLOSE
                    AppConfig.getInstance().bleConnected = false;
                    activity.toaster.showToast(activity.getString(R.string.tip_ble_close));//提示：蓝牙断开
                    break;
                case 1: //BT_CONNECTED
                    AppConfig.getInstance().bleConnected = true;
                    activity.toaster.showToast(activity.getString(R.string.tip_ble_connected));//提示：蓝牙连接成功
                    break;
                case 6://WIFI_MESSAGE:
                    // msg.obj must be a String; only an exact match of "BREAK;" clears the Wi-Fi
                    // flag and shows the toast.
                    if (((String) msg.obj).equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;//如果是关闭wifi那么标记标记为wifi还没有测试成功
                        activity.toaster.showToast(activity.getString(R.string.tip_wifi_close));//提示：无线断开
                    }
                    break;
            }
        }
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored, so every orientation request ends in portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置该界面保持常亮
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部导航
        // Tracked so that finishAll can close this screen; onDestroy removes it again.
        ActivityTracker.getInstance().addActivity(this);
        // With no context holder, or with status -1, all tracked screens close and the app
        // restarts from the splash screen; status 1 reapplies the language, and other statuses add
        // nothing.
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                DateUtils.initLanguage(this);// 初始化语言
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // Runs even after the branch above calls finish(), because finish() does not end onCreate.
        setContentView(R.layout.activity_instructions);
        AppInitializer.getInstance().init(this.getApplicationContext(), this);// 初始化有关app参数
        DateUtils.setContentFitsSystemWindows(this, true);// 状态栏会根据根布局自动调整颜色
        DateUtils.setTransparentStatusBar(this);// 设置状态状态栏为半透明
        toaster = new TipHelper(this);// 初始化提示
        // Must exist before onResume, which passes it to the watcher.
        handler = new InstructionsHandler(this);// 初始化消息队列
        backLayout = findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A watcher is created when none is registered; onStop unregisters and clears it.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag makes the handler drop messages that are still queued.
        resumed = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);// 移除所有在该队列里的消息
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the screen and returns true to consume the key, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下是否是Back健
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
