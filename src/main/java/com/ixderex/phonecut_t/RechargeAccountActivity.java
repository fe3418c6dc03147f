/*
 * Lets the user redeem an 18-character recharge code, either typed in or filled from a QR scan,
 * and then stores the account data the server returns. The OK button checks the code and sends
 * request 1002 with the stored user and token. RechargeHandler receives the reply and, on success,
 * calls ApiRequests.sendLogin with the same handler. Case 1001 then stores the returned data and
 * updates shared AppConfig flags. The lifecycle methods set isAlive and manage the connection
 * watcher, and the handler ignores every message while isAlive is false.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.link.ApiClient;
import app.util.StringUtils;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.BluetoothDisconnectWatcher;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;

import com.alibaba.fastjson.JSON;
import com.google.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 充值界面
 */

public class RechargeAccountActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{

    public EditText codeInput;
    public Button okButton;
    public LinearLayout backLayout;
    /**
     * Holds the last text that passed the empty check in onClick; it becomes the key field of
     * request 1002.
     */
    public String code;
    /**
     * Passed to StringUtils.log when the 1001 reply is logged.
     */
    public final String logTag = "Recharge";
    /**
     * Checked by the handler before any message; it is false from onStop until the next onResume
     * and after onDestroy.
     */
    public boolean isAlive = true;
    /**
     * Created only when a valid code is submitted, so it stays null until the first request; the
     * handler checks for null before closing it.
     */
    public Dialog progressDialog;
    public Button scanButton;
    public RechargeHandler handler;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public TipHelper toastHelper;
    /**
     * Used only after a successful 1002 reply, to send the login request.
     */
    public ApiRequests requester = new ApiRequests();
    /**
     * Supplies user and token for each request and stores now_usable and now_usable_day from the
     * 1001 reply.
     */
    public PreferenceHelper storage = new PreferenceHelper();
    /**
     * Turns a nonzero reply code into a message for the user.
     */
    public ErrorDisplay errorHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        // Registered here and removed in onDestroy, so finishAll can close this screen too.
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder contextHolder = AppContextHolder.instance;
        // A missing holder or appStatus -1 closes all tracked activities and returns to
        // SplashActivity; status 1 only reapplies the language.
        if(contextHolder != null){
            int appStatus = contextHolder.state;
            if(appStatus == -1){
                ActivityTracker.getInstance().finishAll();
                Intent intent = new Intent(this,SplashActivity.class);
                this.startActivity(intent);
                this.finish();
            }else if(appStatus == 1){
                DateUtils.initLanguage(this);
            }
        }else{
            ActivityTracker.getInstance().finishAll();
            Intent intent = new Intent(this,SplashActivity.class);
            this.startActivity(intent);
            this.finish();
        }
        setContentView(R.layout.activity_recharge);
        AppInitializer.getInstance().init(getApplicationContext(),this);
        DateUtils.setContentFitsSystemWindows(this,true);
        DateUtils.setTransparentStatusBar(this);
        toastHelper = new TipHelper(this);
        // The handler is built before any click can send a request, because every reply is routed
        // to it.
        handler = new RechargeHandler(this);
        errorHelper = new ErrorDisplay(this);
        okButton = findViewById(R.id.bt_ok);
        backLayout = findViewById(R.id.layout_back);
        scanButton = findViewById(R.id.bt_scan);
        codeInput = findViewById(R.id.ed_recharge_code);
        // All three controls share onClick, which dispatches on the view id.
        scanButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that messages arriving during teardown are ignored.
        isAlive = false;
        ActivityTracker.getInstance().removeActivity(this);
        // The dialog is cancelled and nulled only if it is still showing.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.cancel();
                progressDialog = null;
            }
        }
        if(handler != null){
            // Removes all pending messages and callbacks so no reply reaches the destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
        // A watcher is made when none is registered; onStop unregisters and clears it.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this,handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isAlive = false;
        if(disconnectWatcher != null){
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the scanner launched in onClick; only RESULT_OK with data fills
        // the field, and the scanned text is not checked here, so the 18-character rule still
        // applies when OK is pressed.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if(data != null){
                String codeChars = data.getStringExtra("result");
                codeInput.setText(codeChars);
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the argument and always forces portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
    public void onClick(View v) {
        // Handles back, scan and OK; other ids do nothing.
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_scan:
                startActivityForResult(new Intent(RechargeAccountActivity.this, CaptureActivity.class),0);
                break;
            case R.id.bt_ok:
                code = StringUtils.getText(codeInput);
                // Empty input gets tip_input_empty and any length other than 18 gets
                // consumable_code_tip1, e.g. 17 or 19 characters are rejected before any dialog or
                // request.
                if(code != null && code.length() > 0){
                    if(code.length() == 18){
                        // A new dialog is created for each submission; it is closed by the 1023,
                        // 1022 and 1020 cases, by a nonzero reply code or by the 1001 reply.
                        progressDialog = DateUtils.createLoadingDialog(this,getString(R.string.show_state35) + "...",true);
                        progressDialog.show();
                        String user = storage.getPreference(this,"user");
                        String token = storage.getPreference(this,"token");
                        String key = code;
                        try {
                            JSONObject request = new JSONObject();
                            request.put("user", user);
                            request.put("token", token);
                            request.put("key", key);
                            // The reply is handled by case 1002 below.
                            ApiClient.sendRequest(handler, AppConfig.lineType, 1002, request.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        toastHelper.showToast(getString(R.string.consumable_code_tip1));
                    }
                }else{
                    toastHelper.showToast(getString(R.string.tip_input_empty));
                }
                break;
        }
    }

    /**
     * Keeps only a weak reference so queued messages do not hold a finished activity; every case
     * needs the activity to be reachable and isAlive to be true.
     */
    @SuppressLint("HandlerLeak")
    public static class RechargeHandler extends Handler {
        public WeakReference<RechargeAccountActivity> mActivity;
        public RechargeHandler(RechargeAccountActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                RechargeAccountActivity activity = mActivity.get();
                if (activity != null) {
                    if (activity.isAlive){
                        switch (msg.what){
                            case 1:
                                // Cases 1 and 0 write the shared AppConfig.bleConnected flag
                                // before showing a toast.
                                AppConfig.bleConnected = true;
                                activity.toastHelper.showToast(activity.getString(R.string.tip_ble_connected));
                                break;
                            case 0:
                                AppConfig.bleConnected = false;
                                activity.toastHelper.showToast(activity.getString(R.string.tip_ble_close));
                                break;
                            case 6:
                                String err = (String) msg.obj;
                                // Only the exact payload BREAK; clears the shared Wi-Fi flag.
                                if(err.equals("BREAK;")){
                                    AppConfig.wifiConnected = false;
                                    activity.toastHelper.showToast(activity.getString(R.string.tip_wifi_close));
                                }
                                break;
                            case 1023:
                                // Cases 1023, 1022 and 1020 each close the dialog and show their
                                // own string: error_connt_server, error_networt and
                                // response_timeout.
                                if(activity.progressDialog != null){
                                    if(activity.progressDialog.isShowing()){
                                        activity.progressDialog.dismiss();
                                    }
                                }
                                activity.toastHelper.showToast(activity.getString(R.string.error_connt_server));
                                break;
                            case 1022:
                                if(activity.progressDialog != null){
                                    if(activity.progressDialog.isShowing()){
                                        activity.progressDialog.dismiss();
                                    }
                                }
                                activity.toastHelper.showToast(activity.getString(R.string.error_networt));
                                break;
                            case 1020:
                                if(activity.progressDialog != null){
                                    if(activity.progressDialog.isShowing()){
                                        activity.progressDialog.dismiss();
                                    }
                                }
                                activity.toastHelper.showToast(activity.getString(R.string.response_timeout));
                                break;
                            case 1002:
                               String backData = (String) msg.obj;
                                if (null != backData){
                                    // The raw reply is logged at error level under the tag
                                    // USE_KEY-->.
                                    Log.e("USE_KEY-->",backData);
                                    try {
                                        com.alibaba.fastjson.JSONObject res = JSON.parseObject(backData);
                                        // getInteger returns an Integer; a missing code fails on
                                        // unboxing with a NullPointerException, which the general
                                        // catch below absorbs, and the dialog stays as it was.
                                        int code = res.getInteger("code");
                                        // A nonzero code closes the dialog and lets ErrorDisplay
                                        // show that code; zero leaves the dialog up and sends a
                                        // login request on this handler with the stored user and
                                        // token.
                                        if(code != 0){
                                            if(activity.progressDialog != null){
                                                if(activity.progressDialog.isShowing()){
                                                    activity.progressDialog.cancel();
                                                }
                                            }
                                            activity.errorHelper.showError(code);
                                        }else{
                                            activity.requester.sendLogin(activity.handler, AppConfig.lineType,activity.storage.getPreference(activity,"user"),activity.storage.getPreference(activity,"token"));
                                            // rechargeSucceeded is reset to false here and is set
                                            // true only when case 1001 reports code 0.
                                            AppConfig.rechargeSucceeded = false;
                                        }
                                    } catch (com.alibaba.fastjson.JSONException e) {
                                        e.printStackTrace();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 1001:
                                String backData2 = (String) msg.obj;
                                StringUtils.log("backData--->",backData2,activity.logTag);
                                if (null != backData2){
                                    com.alibaba.fastjson.JSONObject res;
                                    try {
                                        res = JSON.parseObject(backData2);
                                        //json数据转成对象
                                        int code = res.getInteger("code");
                                        // A nonzero code closes the dialog, shows the error and
                                        // breaks out of the switch, so the second try block below
                                        // never runs for it.
                                        if(code != 0){
                                            if(activity.progressDialog != null){
                                                if(activity.progressDialog.isShowing()){
                                                    activity.progressDialog.cancel();
                                                }
                                            }
                                            activity.errorHelper.showError(code);
                                            break;
                                        }else{
                                            if(activity.progressDialog != null){
                                                if(activity.progressDialog.isShowing()){
                                                    activity.progressDialog.cancel();
                                                }
                                            }
                                            // data is stored as now_usable only when present;
                                            // without a data field the previously stored value is
                                            // kept.
                                            if(res.getString("data") != null){
                                                activity.storage.savePreference(activity,"now_usable",res.getString("data"));
                                            }
                                            // On success the flag is set, a toast confirms, and
                                            // the input field is cleared.
                                            AppConfig.rechargeSucceeded = true;
                                            activity.toastHelper.showToast(activity.getString(R.string.show_state60));
                                            activity.codeInput.setText("");
                                        }
                                    } catch (com.alibaba.fastjson.JSONException e) {
                                        e.printStackTrace();
                                        break;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        break;
                                    }
                                    try {
                                        // is_times and auto_recharge_open_status map 0 to false
                                        // and any other number to true, e.g. is_times 2 sets
                                        // timesEnabled true.
                                        int code = res.getInteger("is_times");
                                        if(code == 0){
                                            AppConfig.timesEnabled = false;

                                        }else{
                                            AppConfig.timesEnabled = true;
                                        }
                                        int code2 = res.getInteger("auto_recharge_open_status");
                                        if(code2 == 0){
                                            AppConfig.autoRechargeOpen = false;

                                        }else{
                                            AppConfig.autoRechargeOpen = true;
                                        }
                                        // A missing field throws on unboxing and the catch stops
                                        // the block there, so the fields after it keep their old
                                        // values; e.g. without auto_recharge_open_status, timesEnabled
                                        // is updated but autoRechargeOpen and now_usable_day are
                                        // not.
                                        activity.storage.savePreference(activity,"now_usable_day",res.getString("auto_recharge_time"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
