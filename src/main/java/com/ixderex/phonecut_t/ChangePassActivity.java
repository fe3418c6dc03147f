/*
 * Lets the user set a new password and sends it to the server. The two entered fields must match
 * and be non-empty. When they do, the token from preferences and the new password go out as
 * request 1003 while a loading dialog shows. ChangePassHandler receives that reply and the
 * connection messages. On code 0 it stores the new password in preferences and clears both fields;
 * any other code is shown as an error. onCreate starts SplashActivity when the shared context
 * holder is missing or in state -1. A Bluetooth disconnect watcher built with the same handler
 * exists only from onResume to onStop.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.link.ApiClient;
import app.util.StringUtils;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangePassActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public EditText newPassEdit;
    public EditText confirmPassEdit;
    /**
     * Set on each confirm tap and read again in the handler's 1003 branch, which stores it as the
     * saved password only after the server returns code 0.
     */
    public String newPass;
    public String confirmPass;
    public TipHelper toastHelper;
    /**
     * Holds the activity only weakly and is passed both to ApiClient.sendRequest and to the
     * disconnect watcher.
     */
    public ChangePassHandler handler;
    public ErrorDisplay errorHandler;
    /**
     * Created on each valid confirm tap; the handler cancels it on a reply or error code, and
     * onDestroy cancels it if it is still showing.
     */
    public Dialog progressDialog;

    public final String TAG = "ChangePass";
    public Button confirmButton;
    public LinearLayout backLayout;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public ApiRequests requestHelper = new ApiRequests();
    /**
     * False from onStop or onDestroy until the next onResume; while false the handler drops every
     * message except 1003.
     */
    public boolean active = true;
    public PreferenceHelper prefs = new PreferenceHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // hidden when the screen first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().addActivity(this);

        // state -1: restart from the splash screen, state 1: ready
        AppContextHolder holder = AppContextHolder.instance;
        // With no holder, or with state -1, every tracked activity is finished and the splash
        // screen is started; state 1 only loads the language setting, and any other state goes
        // straight to the setup below.
        if (holder != null) {
            int state = holder.state;
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (state == 1) {
                //初始化语言设置
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        setContentView(R.layout.activity_change_pass);
        AppInitializer.getInstance().init(this.getApplicationContext(), this);
        /**
         * 沉浸式状态栏
         */
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);

        toastHelper = new TipHelper(this);
        handler = new ChangePassHandler(this);
        errorHandler = new ErrorDisplay(this);

        Context context = ChangePassActivity.this.getApplicationContext();
        confirmButton = findViewById(R.id.bt_ok);
        backLayout = findViewById(R.id.layout_back);
        newPassEdit = findViewById(R.id.ed_change_pass);
        confirmPassEdit = findViewById(R.id.ed_change_passok);
        confirmButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (handler != null) {
            // Drops queued messages so a late server reply or watcher message does not run against
            // a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public boolean onKeyDown(int inKeyCode, KeyEvent inEvent) {
        if (inKeyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true stops the default back handling from also running after finish.
            return true;
        }

        return super.onKeyDown(inKeyCode, inEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // The null check prevents a second registration when onResume runs again after a pause
        // without an onStop.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            // Nulled after unregistering so the next onResume builds and registers a fresh
            // watcher.
            disconnectWatcher = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                newPass = StringUtils.getText(newPassEdit);
                confirmPass = StringUtils.getText(confirmPassEdit);
                // Rejects a mismatch or an empty entry with the same toast. For example, "abc" and
                // "abd" fail on equals, and "" and "" pass equals but fail the length check.
                if (!newPass.equals(confirmPass) || (newPass.length() <= 0)) {
                    toastHelper.showToast(getString(R.string.show_state70));
                } else {
                    progressDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                    progressDialog.show();

                    int serverType = AppConfig.getInstance().lineType;
                    // The saved login token identifies the user to the server, and lineType
                    // chooses which server the request goes to.
                    String token = prefs.getPreference(this, "token");
                    try {
                        JSONObject object = new JSONObject();
                        object.put("token", token);
                        object.put("newpass", newPass);
                        // 1003: set user password request
                        ApiClient.sendRequest(handler, serverType, 1003, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Static handler with a weak reference, so a queued message does not hold a finished activity
     * in memory; lastMessage keeps the most recent string payload.
     */
    @SuppressLint("HandlerLeak")
    public static class ChangePassHandler extends Handler {

        public WeakReference<ChangePassActivity> activityRef;
        public String lastMessage;

        public ChangePassHandler(ChangePassActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //不存活的时候，不处理一切消息
            if (activityRef.get() == null) {
                return;
            }

            ChangePassActivity activity = activityRef.get();
            // Lets 1003 through while inactive, so a reply arriving after onStop still closes the
            // dialog and, on success, saves the new password.
            if (activity == null || (!activity.active && msg.what != 1003)) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Codes 0 and 1 set the shared Bluetooth flag in AppConfig and toast the new
                    // state.
                    AppConfig.getInstance().bleConnected = false;
                    activity.toastHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.toastHelper.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                case 6:
                    // Code 6 carries a string; only the exact text BREAK; clears the Wi-Fi flag
                    // and toasts, and any other payload is only stored.
                    lastMessage = (String) msg.obj;
                    if (lastMessage.equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.toastHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
                case 1020:
                    // Codes 1020, 1022 and 1023 close the loading dialog and show the timeout,
                    // network or server-connection toast.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        activity.progressDialog.cancel();

                    activity.toastHelper.showToast(activity.getString(R.string.response_timeout));
                    break;
                case 1022:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        activity.progressDialog.cancel();

                    activity.toastHelper.showToast(activity.getString(R.string.error_networt));
                    break;
                case 1023:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        activity.progressDialog.cancel();

                    activity.toastHelper.showToast(activity.getString(R.string.error_connt_server));
                    break;
                case 1003:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        activity.progressDialog.cancel();

                    lastMessage = (String) msg.obj;
                    // A null payload closes the dialog and shows nothing more.
                    if (lastMessage != null) {
                        Log.i("SET_USER_PASS-->", lastMessage);
                        try {
                            // fastjson's getInteger returns an Integer that is unboxed here. A
                            // reply without code unboxes null, and the general catch then shows
                            // the same failure toast as a parse error. Example: {"code":0} saves
                            // the password, while {"code":5} calls showError(5).
                            int errcode = JSON.parseObject(lastMessage).getInteger("code");
                            if (errcode != 0) {
                                activity.errorHandler.showError(errcode);
                            } else {
                                // The password is saved locally only on code 0, so the stored
                                // value changes only after the server accepts it.
                                activity.prefs.savePreference(activity, "pass", activity.newPass);
                                activity.toastHelper.showToast(activity.getString(R.string.show_state76));
                                activity.newPassEdit.setText("");
                                activity.confirmPassEdit.setText("");
                            }
                        } catch (com.alibaba.fastjson.JSONException e) {
                            e.printStackTrace();
                            activity.toastHelper.showToast(activity.getString(R.string.show_state77));
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.toastHelper.showToast(activity.getString(R.string.show_state77));
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the argument, so every orientation request becomes portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, AndroidAutoSize scales this screen against a design
        // height of 750 dp.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

}
