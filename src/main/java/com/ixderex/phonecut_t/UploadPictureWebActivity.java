/*
 * Hosts a ProgressWebView pointed at port 8081 of the configured host, with an /en path when
 * English is selected, and passes the file the user picks back to the page's pending file request.
 * onCreate first checks the shared AppContextHolder and restarts from SplashActivity when it is
 * missing or in state -1, then builds the screen and loads the page. UploadHandler turns
 * connection messages into AppConfig flags and toasts; it is given to the
 * BluetoothDisconnectWatcher created in each onResume. The active flag is set in onResume and
 * cleared in onStop and onDestroy, and the handler drops every message while it is false.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.ui.listener.UploadWebViewClient;
import app.util.DateUtils;
import me.jessyan.autosize.internal.CustomAdapt;

import com.ixderex.view.ProgressWebView;

import java.lang.ref.WeakReference;

/**
 * 本地图片文件上传
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class UploadPictureWebActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    // The page view; its filePathCallback and uploadMessage fields hold the page's pending file
    // request, which onActivityResult answers.
    public ProgressWebView webView;
    public LinearLayout backLayout;
    public TipHelper tipHelper;

    public BluetoothDisconnectWatcher disconnectWatcher;
    public UploadHandler messageHandler;
    // Read by UploadHandler on the main thread; it is false from onStop until the next onResume,
    // so no toast or flag change happens for a hidden screen.
    public boolean active = true;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always passes portrait, so every orientation request
        // made on this activity ends up portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled; when it brings back no file, the page's pending
        // callback is answered with null.
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();
                // The array-style filePathCallback is preferred over the single-Uri uploadMessage,
                // and whichever answers is set to null so one request is never answered twice.
                if (uri != null) {
                    // 把选中的文件交给网页的文件选择回调
                    if (webView.filePathCallback != null) {
                        webView.filePathCallback.onReceiveValue(new Uri[]{uri});
                        webView.filePathCallback = null;
                    } else if (webView.uploadMessage != null) {
                        webView.uploadMessage.onReceiveValue(uri);
                        webView.uploadMessage = null;
                    } else {
                        Toast.makeText(webView.context, "\u65e0\u6cd5\u83b7\u53d6\u6570\u636e", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "data null!", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (requestCode == 2) {
            if (webView.filePathCallback != null) {
                webView.filePathCallback.onReceiveValue(null);
                webView.filePathCallback = null;
            } else if (webView.uploadMessage != null) {
                webView.uploadMessage.onReceiveValue(null);
                webView.uploadMessage = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().addActivity(this);

        // A missing holder or state -1 closes every tracked activity and restarts from
        // SplashActivity; state 1 reapplies the language, and any other state continues unchanged.
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            switch (holder.state) {
                case -1:
                    //重新启动应用，退出其他Activity
                    ActivityTracker.getInstance().finishAll();
                    startActivity(new Intent(UploadPictureWebActivity.this, SplashActivity.class));
                    this.finish();
                    break;
                case 1:
                    DateUtils.initLanguage(this);
                    break;
            }
        } else {
            //重新启动应用，退出其他Activity
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(UploadPictureWebActivity.this, SplashActivity.class));
            this.finish();
        }

        setContentView(R.layout.activity_upload);

        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(UploadPictureWebActivity.this);
        tipHelper = new TipHelper(UploadPictureWebActivity.this);
        // The handler holds the activity only weakly, so queued messages do not keep a destroyed
        // screen reachable.
        messageHandler = new UploadHandler(this);

        backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);

        webView = (ProgressWebView) findViewById(R.id.webView1);

        webView.setWebViewClient(new UploadWebViewClient(this));

        String url = "http://" + AppConfig.getInstance().host + ":8081";
        if (AppConfig.getInstance().useEnglish)
            webView.loadUrl(url + "/en");
        else
            webView.loadUrl(url);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen instead of stepping back through the page's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    // Built in onCreate without a Looper argument, so it runs on the main thread and may touch
    // views and toasts directly.
    @SuppressLint("HandlerLeak")
    public static class UploadHandler extends Handler {

        /**
         * 使用弱引用 解决Handler 内存泄漏。
         **/
        public WeakReference<UploadPictureWebActivity> activityRef;

        public UploadHandler(UploadPictureWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {//reference获取Activity
                return;//如果Activity为空则直接返回
            }

            UploadPictureWebActivity activity = activityRef.get();

            // Messages that arrive while the screen is stopped are dropped before any AppConfig
            // flag is changed, so those flags are not updated then.
            if (activity == null || !activity.active) {
                return;
            }

            // what 0 and 1 mark Bluetooth lost or connected, 6 carries a String in obj where only
            // "BREAK;" marks Wi-Fi lost, and 8 shows a load failure and closes the screen; other
            // codes are ignored.
            int what = msg.what;
            switch (what) {
                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                    break;

                case 6: {
                    String message = (String) msg.obj;
                    if (message.equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
                }
                case 8:
                    Toast.makeText(activity, activity.getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
                    activity.finish();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing active and removing every queued message and callback keeps nothing pending
        // from running against the destroyed screen.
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
        // A watcher wired to messageHandler is created and registered on resume when none is
        // registered; onStop unregisters and clears it.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, messageHandler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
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
