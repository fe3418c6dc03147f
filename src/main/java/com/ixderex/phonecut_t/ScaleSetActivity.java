/*
 * Shows and writes the machine's X and Y scale factors. On resume, while AppConfig flags a
 * Bluetooth or Wi-Fi link, it makes its ScaleHandler the ConnectionHub handler and posts two
 * request tasks; reply strings handled under message 6 are parsed into the model label and the two
 * edit fields. Set sends the typed values as one SETSXY command, and Test cut hands a plotter
 * command for files/file1 to ShapeCutHelper and streams the file on a background thread. The
 * handler drops every message unless the activity still exists and isResumed is set; onResume sets
 * the flag and onStop and onDestroy clear it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.OutlinePlotter;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.LoadingDialog;
import app.link.ConnectionHub;
import app.ui.listener.PositionRequestTask;
import app.ui.listener.ScaleFileUploadTask;
import app.ui.listener.ScaleModelRequestTask;
import app.ui.listener.ShapeCutHelper;
import app.util.DateUtils;
import app.util.StringUtils;

import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

/**
 * Admin scale calibration, reached from ParmSet2Activity behind its password. On resume it asks
 * the machine for its model ("GETMODEL;") and, a little later, for the X/Y scale factors
 * ("GETSXY;"); the replies "MODEL:<m>;" and "SXY:<x>,<y>;" fill the screen. Set writes the
 * factors back as "SETSXY:<x>,<y>;" (the write command is not in the first commit: inferred).
 * Test cuts a reference rectangle through ScaleFileUploadTask.
 */
public class ScaleSetActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    public LinearLayout backLayout;
    public TextView modelText;
    public EditText scaleXEdit, scaleYEdit;
    public Button setButton;
    /**
     * Sends the machine commands and shows tips.
     */
    public TipHelper utils;
    /**
     * Kept as a field so onResume can hand it to ConnectionHub and the disconnect watcher, and
     * onDestroy can clear its queue.
     */
    public ScaleHandler handler;
    /**
     * Recreated on each resume after a stop, because onStop unregisters it and sets it back to
     * null.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;
    /**
     * Thread of a running file send (ScaleFileUploadTask clears it when done).
     */
    public Thread sendThread;
    /**
     * Starts true. onStop and onDestroy clear it, so handleMessage ignores link and reply messages
     * from then until the next onResume. It is not cleared in onPause, so replies still update the
     * screen while it is paused but visible.
     */
    public boolean isResumed = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_set_scale) {
            String x = StringUtils.getText(scaleXEdit);
            String y = StringUtils.getText(scaleYEdit);
            // Both fields must be non-empty, and the values go out as typed: 1.000 and 0.998
            // become SETSXY:1.000,0.998;. With no link flagged, nothing is sent and no toast is
            // shown.
            if (x.length() > 0 && y.length() > 0) {
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    utils.runTask("SETSXY:" + x + "," + y + ";");
                    // The success toast follows the send call directly and does not wait for any
                    // machine reply.
                    utils.showToast(getString(R.string.tip_successful_operation));
                }
            } else {
                utils.showToast(getString(R.string.tip_input_empty));
            }
        } else if (v.getId() == R.id.bt_test_cut) {
            testCut();
        } else if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    /**
     * Cuts a 100 x 100 mm reference rectangle (files/file1) to measure before writing SETSXY.
     */
    public void testCut() {
        String path = getFilesDir() + "/file1";
        // The two arguments set the rectangle's width and height. The resulting command text and
        // the file1 path both go to ShapeCutHelper.prepareSend.
        String command = new OutlinePlotter(100, 100).buildCommand();
        LoadingDialog sendDialog = ShapeCutHelper.prepareSend(this, utils, new PreferenceHelper(), path, command);
        // A null dialog means the send was not prepared, so no thread is started.
        if (sendDialog == null) {
            return;
        }
        // The upload runs off the UI thread and reports into the dialog's round progress bar.
        sendThread = new Thread(new ScaleFileUploadTask(this, path, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
        sendThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        // A missing holder or state -1 closes all tracked activities and restarts through
        // SplashActivity. finish only schedules the close, so the setup below still runs.
        if (holder == null || holder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (holder.state == 1) {
            DateUtils.initLanguage(this);
        }
        setContentView(R.layout.activity_scale_set);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        utils = new TipHelper(this);
        handler = new ScaleHandler(this);

        backLayout = findViewById(R.id.layout_back);
        modelText = findViewById(R.id.tv_model);
        scaleXEdit = findViewById(R.id.ed_scale_x);
        scaleYEdit = findViewById(R.id.ed_scale_y);
        setButton = findViewById(R.id.bt_set_scale);
        backLayout.setOnClickListener(this);
        setButton.setOnClickListener(this);
        findViewById(R.id.bt_test_cut).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            // This screen takes over ConnectionHub.handler and asks for the model and scale only
            // when a link is flagged. Without a link, the fields keep what they last showed.
            ConnectionHub.getInstance().handler = handler;
            // The second request waits so that the two replies arrive as separate reads.
            handler.post(new ScaleModelRequestTask(this));
            handler.postDelayed(new PositionRequestTask(this), 500);
        }
        // The null check keeps repeated resumes without a stop from registering a second watcher.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (handler != null) {
            // This also removes pending posts, including the delayed PositionRequestTask if the
            // screen closes within its 500 ms.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored, so any call locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // AndroidAutoSize scales this screen to a 750 dp design size. Because isBaseOnWidth
        // returns false, that size is measured on the screen height.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @SuppressLint("HandlerLeak")
    public static class ScaleHandler extends Handler {

        public WeakReference<ScaleSetActivity> activityRef;

        public ScaleHandler(ScaleSetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ScaleSetActivity activity = activityRef.get();
            // A collected or stopped activity drops the message, so no views are touched after
            // onStop.
            if (activity == null || !activity.isResumed) {
                return;
            }
            // 0: Bluetooth disconnected, 1: Bluetooth connected, 6: reply from the machine
            switch (message.what) {
                case 0:
                    // Cases 0 and 1 only change the shared Bluetooth flag and show a toast; they
                    // do not resend the model or scale requests.
                    AppConfig.getInstance().bleConnected = false;
                    activity.utils.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.utils.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                case 6:
                    String data = (String) message.obj;
                    if (data == null) {
                        break;
                    }
                    // BREAK; marks the Wi-Fi link down, and the checks below still run on the same
                    // string.
                    if (data.equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.utils.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    // "MODEL:180;" shows "Model 180"
                    if (data.contains("MODEL:") && data.contains(";")) {
                        // indexOf takes the first ':' and the first ';' anywhere in the read,
                        // which is why each reply has to arrive on its own.
                        String model = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                        activity.modelText.setText(activity.getString(R.string.model) + " " + model);
                    }
                    // "SXY:1.000,0.998;" fills X and Y
                    if (data.contains("SXY:") && data.contains(",") && data.contains(";")) {
                        // Trace of "SXY:1.000,0.998;": the first ':' is at 3 and the first ',' at
                        // 9, so X gets characters 4 to 8, "1.000". Y runs from 10 up to the ';' at
                        // 15, giving "0.998".
                        activity.scaleXEdit.setText(data.substring(data.indexOf(":") + 1, data.indexOf(",")));
                        activity.scaleYEdit.setText(data.substring(data.indexOf(",") + 1, data.indexOf(";")));
                    }
                    break;
            }
        }
    }
}
