/*
 * Collects registration details from six input fields, checks that none is empty and that both
 * passwords match, then sends a "registerUser" request through ApiClient with the nested handler
 * as the reply target. The handler holds the activity through a weak reference and receives both
 * that reply and connection-status messages. It uses the isActive flag, which the lifecycle
 * methods set, to drop status messages while the screen is not in front. A zero result code stores
 * the username and password in preferences and closes the screen. The scan button opens a QR
 * capture screen whose result fills the key field.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.link.ApiClient;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.BluetoothDisconnectWatcher;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.util.StringUtils;
import me.jessyan.autosize.internal.CustomAdapt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,CustomAdapt {
    public Dialog progressDialog;
    public TipHelper tipHelper;
    public ActivityHandler handler;
    public ErrorDisplay errorHandler;
    public LinearLayout backLayout;
    public final String TAG ="Register";
    /**
     * Created with the activity and never replaced; its only use in this class is this field.
     */
    public ApiRequests requestSender =new ApiRequests();
    public Button btnRegister,btnScan;
    public EditText etUser,etName,etPhone,etKey,etPass,etPassConfirm;
    /**
     * Filled from the inputs on each register click, so handleRegisterResult later reads the
     * values from the most recent submission.
     */
    public String userName,nickName,phoneNumber,key,password,passwordConfirm;
    public BluetoothDisconnectWatcher connectionMonitor;
    /**
     * Set true in onResume and false in onStop and onDestroy; the handler reads it to decide
     * whether messages with codes below 1000 are still shown.
     */
    public boolean isActive =true;
    public PreferenceHelper preferenceStore=new PreferenceHelper();


    /**
     * 初始化
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //保持页面常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将当前Activity与应用状态关联
        ActivityTracker.getInstance().addActivity(this);
        // 获取AppContextHolder单例，如果应用正在退出则跳转到启动页面
        AppContextHolder contextHolder = AppContextHolder.instance;
        // A missing holder and a state of -1 both restart the app from the splash screen after
        // closing every tracked activity; a state of 1 only reapplies the language.
        if (null != contextHolder) {
            int exitFlag = contextHolder.state;
            if (-1 == exitFlag) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                this.finish();
            } else if (1 == exitFlag) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
        }
        setContentView(R.layout.activity_register);
        AppInitializer instance = AppInitializer.getInstance();
        Context applicationContext = getApplicationContext();
        instance.init(applicationContext, this);
        //设置状态栏和导航栏的边框设置
        DateUtils.setContentFitsSystemWindows(this, true);
        //设置透明状态并适配状态栏布局
        DateUtils.setTransparentStatusBar(this);
        // Runs after setContentView, because every findViewById in initView depends on the
        // inflated layout.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tipHelper = new TipHelper(this);
        // The handler is created here, before onResume, so the watcher and every request always
        // receive a non-null handler.
        handler = new ActivityHandler(this);
        errorHandler = new ErrorDisplay(this);
        this.getApplicationContext();
        btnRegister = (Button) findViewById(R.id.bt_register);
        btnScan = (Button) findViewById(R.id.bt_scan);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        etUser = (EditText) findViewById(R.id.ed_user);
        etName = (EditText) findViewById(R.id.ed_name);
        etPhone = (EditText) findViewById(R.id.ed_phone);
        etKey = (EditText) findViewById(R.id.ed_key);
        etPass = (EditText) findViewById(R.id.ed_pass);
        etPassConfirm = (EditText) findViewById(R.id.ed_passok);

// 注册button
        btnRegister.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive =false;
        // 将当前Activity与应用状态取消关联
        ActivityTracker.getInstance().removeActivity(this);
        // Cancels a loading dialog that is still showing, so it does not outlive the window it
        // belongs to.
        if ((null != progressDialog) && (progressDialog.isShowing())) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Dropping queued messages keeps a late network reply from touching this activity after it
        // is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 按键事件处理
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回键逻辑
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 生命周期方法，Activity 可见时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // 注册蓝牙连接监控器
        if (null == connectionMonitor) {
            connectionMonitor = new BluetoothDisconnectWatcher(this, handler);
            connectionMonitor.register();
        }
    }

    /**
     * 生命周期方法，Activity 不可见时调用
     */
    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
        // 反注册蓝牙连接监控器
        if (null != connectionMonitor) {
            connectionMonitor.unregister();
            connectionMonitor = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //固定竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;        //竖屏
        // The incoming value is overwritten above, so every call made on this activity locks it to
        // portrait.
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 自定义活动消息处理器，用来更新UI消息
     */
    @SuppressLint("HandlerLeak")
    public static class ActivityHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; a
         * cleared reference makes handleMessage return without doing anything.
         */
        public WeakReference<RegisterActivity> activityRef;

        public ActivityHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            RegisterActivity activity = activityRef.get();
            // Codes below 1000 (0, 1, 6) are connection notices and are skipped while the screen
            // is inactive, but codes of 1000 and above are still handled. For example, what=0
            // after onStop is dropped, while what=1006 still dismisses the dialog and processes
            // the reply.
            if (activity == null || (!activity.isActive && msg.what < 1000)) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 蓝牙断开
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipHelper.showToast(
                            activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    // 蓝牙已连接
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipHelper.showToast(
                            activity.getString(R.string.tip_ble_connected));
                    break;
                case 6:
                    // WIFI连接断开
                    if (((String)msg.obj).equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipHelper.showToast(
                                activity.getString(R.string.tip_wifi_close));
                    }
                    break;
                case 1006:
                    // 注册结果
                    if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    String retInfo = (String)msg.obj;
                    StringUtils.log( "\u63a5\u6536\u5230\u6570\u636e:", retInfo, "REGISTER_USER-->");
                    // A null payload only dismisses the dialog and leaves the form open for
                    // another try.
                    if (retInfo != null) {
                       handleRegisterResult(activity, retInfo);
                    }
                    break;
                case 1005:
                    // 通过WIFI返回的注册结果
                    if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    String retInfoWifi = (String)msg.obj;
                    if (retInfoWifi != null) {
                        handleRegisterResult(activity, retInfoWifi);
                    }
                    break;
                case 1022:
                    // 无网络
                    if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.tipHelper.showToast(activity.getString(R.string.error_networt));
                    break;
                case 1020:
                    // 响应超时
                    if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.tipHelper.showToast(activity.getString(R.string.response_timeout));
                    break;
                case 1023:
                    // 无法连接服务器
                    if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.tipHelper.showToast(activity.getString(R.string.error_connt_server));
                    break;
            }
        }
    }
    /**
     * 注册结果处理逻辑
     * @param activity 活动对象
     * @param retInfo 注册结果信息
     */
    public static void handleRegisterResult(RegisterActivity activity, String retInfo) {
        try {
            com.alibaba.fastjson.JSONObject retObj = JSON.parseObject(retInfo);
            // fastjson returns null for a missing "code" key, and unboxing it throws; the general
            // catch below absorbs that, so the screen stays open with no message.
            int ret = retObj.getInteger("code");
            // Any non-zero code is passed to ErrorDisplay, for example code 3 calls showError(3).
            // Only 0 counts as success.
            if (ret != 0) {
                activity.errorHandler.showError(ret);
            } else {
                activity.tipHelper.showToast(activity.getString(R.string.show_state69));
                // The stored values come from the fields read at click time, not from the reply,
                // so they match the last submitted form.
                activity.preferenceStore.savePreference(activity,"user",activity.userName);
                activity.preferenceStore.savePreference(activity,"pass",activity.password);
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register:
                userName = StringUtils.getText(etUser);
                nickName= StringUtils.getText(etName);
                phoneNumber= StringUtils.getText(etPhone);
                key= StringUtils.getText(etKey);
                password= StringUtils.getText(etPass);
                passwordConfirm= StringUtils.getText(etPassConfirm);
                // Any empty field stops the request with a single prompt, before the password
                // comparison runs.
                if (userName.isEmpty()||nickName.isEmpty()||phoneNumber.isEmpty()||key.isEmpty()||password.isEmpty()||passwordConfirm.isEmpty()) {
                    tipHelper.showToast(getString(R.string.show_state71));
                    return;
                }
                // The confirmation is compared but never sent; only the first password goes into
                // the request.
                if (password.equals(passwordConfirm)){

                }else {
                    tipHelper.showToast(getString(R.string.show_state70));
                    return;
                }
                // The dialog is shown before the request is sent and is closed only by one of the
                // reply or error messages in ActivityHandler.
                progressDialog = DateUtils.createLoadingDialog(
                        this, this.getString(R.string.show_state35), true);
                progressDialog.show();
                // The configured line type is passed to ApiClient as the first argument together
                // with the handler, so it selects how this request is sent.
                int registerUserCode = AppConfig.getInstance().lineType;
                // 发送注册请求，结果以消息1006返回
                try {
                    JSONObject object = new JSONObject();
                    object.put("user", userName);
                    object.put("name1", nickName);
                    object.put("Phone", phoneNumber);
                    object.put("key", key);
                    object.put("pass", password);
                    object.put("apiName", "registerUser");
                    // The field names "user", "name1", "Phone", "key", "pass" and "apiName" are
                    // sent exactly as written here, including their case.
                    ApiClient.sendRequest(handler, registerUserCode, 1006, object.toString());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_scan:
                // 实例化Intent
                Intent intent = new Intent(this, CaptureActivity.class);
                // 启动扫描Activity
                startActivityForResult(intent, 0);
                break;
            case R.id.layout_back:
            this.finish();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with data replaces the key field; a cancelled scan leaves the
        // field unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // 显示扫描到的内容
            String result = data.getStringExtra("result");
            etKey.setText(result);
        }
    }

    /**
     * With isBaseOnWidth returning false, AutoSize scales this screen against its height and
     * treats the screen as 750 dp tall.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
