/*
 * Shows app and machine details and lets the user check for an app update or switch the machine's
 * model. On resume, with Bluetooth or Wi-Fi connected, it sends GETVER;. AboutHandler then sends
 * GETTYPE; and GETUSER; as each reply arrives, filling the version, model and bound-user views and
 * storing feature flags in PreferenceStore. The update check gives the same handler to
 * ApiRequests, and its result can open a dialog that starts UpdateDownloadTask. The handler
 * ignores every message unless the resumed flag is true, so screen state changes only between
 * onResume and onStop.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.ui.listener.SplashDelayTask;
import app.update.UpdateDownloadTask;
import app.config.AppContextHolder;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.PreferenceHelper;
import app.config.AppConfig;
import app.config.ActivityTracker;
import app.config.PreferenceStore;
import app.link.ConnectionHub;

import com.alibaba.fastjson.JSON;
import com.ixderex.data.ApkDataInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements CustomAdapt so the AutoSize library scales this screen by getSizeInDp and
 * isBaseOnWidth; all four clickable layout rows route to onClick.
 */
@SuppressLint("HandlerLeak")
public class AboutActivity extends AppCompatActivity implements View.OnClickListener, CustomAdapt {
    public TextView machineVersionView;

    /**
     * One slot shared by the update check and the model switch, so the next closing message
     * cancels whichever loading dialog is held.
     */
    public Dialog progressDialog;

    public TextView bindUserView;

    public LinearLayout dataDetailsLayout;

    public ApiRequests requestHelper = new ApiRequests();

    public LinearLayout checkUpdateLayout;

    public AboutHandler handler;

    public LinearLayout showModelLayout;

    public PreferenceHelper userPrefs = new PreferenceHelper();
    /**
     * Runs SplashDelayTask after a model switch; message 8 or onDestroy interrupts and clears it.
     */
    public Thread workerThread;

    /**
     * Puts the version name after " V:" in the title; the positive button dismisses and hands
     * apkUrl to a new UpdateDownloadTask bound to this activity, while the negative button only
     * dismisses.
     */
    public final void showUpdateDialog(final String title, final String message, final String apkUrl) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip_version_update)+" V:"+title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // 如果用户选择是，则启动下载任务
                        UpdateDownloadTask downloadTask = new UpdateDownloadTask(AboutActivity.this);
                        downloadTask.execute(apkUrl);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_data_details:
                Intent scheduleIntent2 = new Intent(AboutActivity.this, InstructionsActivity.class);
                startActivity(scheduleIntent2);
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_check_update:
                // The check is skipped with no feedback when the stored "user" preference equals
                // "0"; otherwise the loading dialog stays up until message 1010, 1020, 1022 or
                // 1023 cancels it.
                if (!userPrefs.getPreference(AboutActivity.this, "user").equals("0")) {
                    progressDialog = DateUtils.createLoadingDialog(AboutActivity.this, getString(R.string.about_check_update) + "...", true);
                    progressDialog.show();
                    requestHelper.getProjectInfo(handler, AppConfig.getInstance().lineType, userPrefs.getPreference(AboutActivity.this, "user"), "PhoneCut-T");
                }
                break;
            case R.id.layout_show_model:


                // Only with a live link and while autoModel is true does the index step through
                // models and wrap: from index 5 ("600") it returns to 0, so the machine receives
                // SETTYPE:180;.
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    if (autoModel) {
                        if (modelIndex < models.length - 1) {
                            modelIndex++;
                        } else {
                            modelIndex = 0;
                        }

                        showModelView.setText(getString(R.string.model) + ":" + models[modelIndex]);

                        tipHelper.runTask("SETTYPE:"+models[modelIndex]+";");
                    }

                }


                // Right after the step, autoModel is cleared and a loading dialog plus a
                // SplashDelayTask thread start; isAbout stops a second click from starting another
                // thread, and message 8 later resets both flags so the next click can cycle again.
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    autoModel = false;
                    if (!isAbout) {
                        progressDialog = DateUtils.createLoadingDialog(AboutActivity.this, "......", false);
                        progressDialog.show();
                        workerThread = new Thread(new SplashDelayTask(AboutActivity.this, false));
                        workerThread.start();
                        isAbout = true;
                    }
                }

                break;

            default:
                break;
        }
    }


    /**
     * Created in onResume and released in onStop, so each return to the foreground registers a
     * fresh watcher.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;

    public TextView showModelView;
    /**
     * True while the post-switch wait thread runs.
     */
    public boolean isAbout = false;
    /**
     * Last model string taken from a TYPE reply, which may be a value not in models.
     */
    public String modelType;
    /**
     * Allows cycling on click; false from a switch until message 8 arrives.
     */
    public boolean autoModel = true;
    /**
     * The array order sets the click cycle, and TYPE replies are matched against these strings to
     * set modelIndex.
     */
    public final String[] models = new String[]{"180", "230", "290", "320", "350", "600"};
    public int modelIndex = 0;

    public TextView softVersionView;
    public LinearLayout backLayout;

    /**
     * Receives the feature flags parsed from VER replies.
     */
    public PreferenceStore lightModes;
    /**
     * The gate AboutHandler checks before it handles any message.
     */
    public boolean resumed = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker.getInstance().addActivity(this);
        // A missing AppContextHolder instance or state -1 closes every tracked activity and
        // restarts at SplashActivity; state 1 only reapplies the language setting.
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                Intent mainIn = new Intent(AboutActivity.this, SplashActivity.class);
                startActivity(mainIn);
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                DateUtils.initLanguage(AboutActivity.this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            Intent mainIn = new Intent(AboutActivity.this, SplashActivity.class);
            startActivity(mainIn);
            finish();
        }

        setContentView(R.layout.activity_about);
        AppInitializer.getInstance().init(getApplicationContext(),this);
        DateUtils.setContentFitsSystemWindows(AboutActivity.this, true);
        DateUtils.setTransparentStatusBar(AboutActivity.this);
        tipHelper = new TipHelper(this);
        // The handler must exist before onResume, which hands it to ConnectionHub and the
        // disconnect watcher.
        handler = new AboutHandler(AboutActivity.this);
        lightModes = new PreferenceStore(getApplicationContext());
        softVersionView = findViewById(R.id.tv_soft_version);
        machineVersionView = findViewById(R.id.tv_machine_version);
        bindUserView = findViewById(R.id.tv_bind_user);
        showModelView = findViewById(R.id.tv_show_model);
        showModelLayout = findViewById(R.id.layout_show_model);
        backLayout = findViewById(R.id.layout_back);
        checkUpdateLayout = findViewById(R.id.layout_check_update);
        dataDetailsLayout = findViewById(R.id.layout_data_details);
        showModelLayout.setOnClickListener(AboutActivity.this);
        backLayout.setOnClickListener(AboutActivity.this);
        checkUpdateLayout.setOnClickListener(AboutActivity.this);
        dataDetailsLayout.setOnClickListener(AboutActivity.this);
        softVersionView.setText(getString(R.string.software_version) + getAppVersion(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing resumed and the queued messages keeps late replies from touching views after
        // destruction, and the worker thread is interrupted rather than left running.
        resumed = false;
        // Paired with addActivity in onCreate so the tracker's list keeps only live screens.
        ActivityTracker.getInstance().removeActivity(this);
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes this screen and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
		if(AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
			// Re-registers this screen's handler with ConnectionHub on every resume so machine
			// replies arrive here, then starts the GETVER; chain; both transports send the same
			// command.
			ConnectionHub.getInstance().handler = handler;
			if(AppConfig.getInstance().bleConnected) {
				tipHelper.runTask("GETVER;");
			} else if(AppConfig.getInstance().wifiConnected) {
				tipHelper.runTask("GETVER;");
			}
		}
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(AboutActivity.this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Replies that arrive from here on are dropped until the next onResume.
        resumed = false;
        if(disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    public TipHelper tipHelper;

    /**
     * Reads this package's versionName from PackageManager; on any exception it prints the trace
     * and returns null, which the version label then shows as text.
     */
    public static synchronized String getAppVersion(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public float getSizeInDp() {
        // Design size of 750 dp for AutoSize, measured along the screen height because
        // isBaseOnWidth returns false.
        return 750.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @SuppressLint("HandlerLeak")
    public static class AboutHandler extends Handler {
        public WeakReference<AboutActivity> activityRef;
        public String msgStr;
        public AboutHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped once the activity has been collected or while it is not
            // resumed.
            if (activityRef.get() == null) {
                return;
            }
            AboutActivity activity = activityRef.get();
            if(activity != null && activity.resumed) {
                switch (msg.what) {
                    // Codes 0, 1 and 3 only update the shared connection flags, and 1 and 3 also
                    // show a toast.
                    case 0:
                        AppConfig.getInstance().bleConnected = false;
                        break;
                    case 1:
                        AppConfig.getInstance().bleConnected = true;
                        activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                        break;
                    case 3:
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                        break;
                    case 6:
                        // reply text from the machine
                        String str0 = (String) msg.obj;
                        msgStr = str0;
                        if(str0 != null) {
                            // A BREAK; reply is turned into message 3 on the same handler, which
                            // clears the Wi-Fi flag and shows the toast through that path.
                            if(str0.equals("BREAK;")) {
                                final Message m3 = new Message();
                                m3.what = 3;
                                activity.handler.sendMessage(m3);
                            }
                            // The version is the text between the first ':' and the first ';', or
                            // the end of the reply when no ';' is present.
                            if(str0.contains("VER:")) {
                                try {
                                    String ver;
                                    if(str0.indexOf(";") != -1) {
                                        ver = str0.substring(str0.indexOf(":")+1, str0.indexOf(";"));
                                    } else {
                                        ver = str0.substring(str0.indexOf(":")+1, str0.length());
                                    }
                                    // third part of the version number, 0 if missing
                                    int v = 0;
                                    // Example: VER:1.2.15; gives ver "1.2.15" and v = 15, which
                                    // DateUtils.getMachineFeatures turns into feature labels; a
                                    // non-numeric third part throws, and the empty catch skips
                                    // every flag update.
                                    String[] parts = ver.split("\\.");
                                    for (int p = 0; p < parts.length; p++) {
                                        if (p == 2) {
                                            v = Integer.parseInt(parts[p]);
                                        }
                                    }
                                    List<String> mList = DateUtils.getMachineFeatures(v);
                                    if (mList.size() > 0) {
                                        for (int i = 0; i < mList.size(); i++) {
                                            // Each matching label raises one stored flag, but the
                                            // last label sets setAutoKnife back to false, so when
                                            // both appear the later one in the list wins; the roll
                                            // and LED flags are never lowered here.
                                            if (mList.get(i).equals("\u5bf9\u5200")) {
                                                activity.lightModes.setAutoKnife(true);
                                            }
                                            if (mList.get(i).equals("\u5377\u6750")) {
                                                activity.lightModes.setRollModel(true);
                                            }
                                            if (mList.get(i).equals("\u6d41\u6c34\u706f")) {
                                                activity.lightModes.setLedModel(true);
                                            }
                                            if (mList.get(i).equals("\u666e\u901a")) {
                                                activity.lightModes.setAutoKnife(false);
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }

                                // The label is refreshed even when feature parsing failed, and
                                // GETTYPE; is requested next to continue the chain.
                                if(str0.contains(";")) {
                                    activity.machineVersionView.setText(activity.getString(R.string.machine_version)+str0.substring(str0.indexOf(":")+1, str0.indexOf(";")));
                                } else {
                                    activity.machineVersionView.setText(activity.getString(R.string.machine_version)+str0.substring(str0.indexOf(":")+1, str0.length()));
                                }
                                activity.tipHelper.runTask("GETTYPE;");
                            }
                            // The model uses the same colon-to-semicolon extraction; an unlisted
                            // type leaves modelIndex unchanged, so the next click cycles from the
                            // old position while the label shows the reported value.
                            if(str0.contains("TYPE:")) {
                                if(str0.contains(";")) {
                                    activity.modelType = str0.substring(str0.indexOf(":")+1, str0.indexOf(";"));
                                } else {
                                    activity.modelType = str0.substring(str0.indexOf(":")+1, str0.length());
                                }

                                for(int i = 0; i < activity.models.length; i++) {
                                    if(activity.models[i].equals(activity.modelType)) {
                                        activity.modelIndex = i;
                                    }
                                }


                                activity.showModelView.setText(activity.getString(R.string.model)+":"+activity.modelType);
                                // Asks for the bound user next, with the same command on either
                                // transport.
                                if(AppConfig.getInstance().bleConnected) {
                                    activity.tipHelper.runTask("GETUSER;");
                                } else if(AppConfig.getInstance().wifiConnected) {
                                    activity.tipHelper.runTask("GETUSER;");
                                }
                            }
                            if(str0.contains("USER:")) {
                                String sn = null;
                                if(str0.contains(";")) {
                                    sn = str0.substring(str0.indexOf(":")+1, str0.indexOf(";"));
                                } else {
                                    sn = str0.substring(str0.indexOf(":")+1, str0.length());
                                }
                                // A NULL reply means no bound user, so only the bare label is
                                // shown.
                                if(sn.equals("NULL")) {
                                    activity.bindUserView.setText(activity.getString(R.string.bind_user));
                                } else {
                                    activity.bindUserView.setText(activity.getString(R.string.bind_user)+sn);
                                }
                            }
                        }

                        break;
                    // Codes 1020, 1022 and 1023 end a pending request: each closes the loading
                    // dialog and shows timeout, network or server-connection text.
                    case 1020: {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                        activity.tipHelper.showToast(activity.getString(R.string.response_timeout));
                        break;
                    }
                    case 1022: {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                        activity.tipHelper.showToast(activity.getString(R.string.error_networt));
                        break;
                    }
                    case 1023: {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                        activity.tipHelper.showToast(activity.getString(R.string.error_connt_server));
                        break;
                    }
                    case 1010: {
                        // version info from the server
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                        String text = (String) msg.obj;
                        msgStr = text;
                        if (text != null) {
                            try {
                                // Parse errors or a non-numeric apk_version land in the catch
                                // blocks, which only print a stack trace, so the user sees nothing
                                // beyond the closed dialog.
                                ApkDataInfo verInfo = JSON.parseObject(text, ApkDataInfo.class);
                                // With the server's update flag set, the dialog opens only if
                                // isUpdateNeeded agrees for that version code, and otherwise the
                                // up-to-date toast shows; without the flag, the toast shows only
                                // when isUpdateNeeded is false, and nothing shows otherwise.
                                if (verInfo.getIsNeedUpdate()) {
                                    if (activity.tipHelper.isUpdateNeeded(Integer.parseInt(verInfo.getInfo().getApk_version()), activity)) {
                                        // 更新日志
                                        String logs = "";
                                        if (AppConfig.getInstance().useEnglish) {
                                            // The pattern matches the literal characters
                                            // backslash, r, backslash, n, not a real line break;
                                            // text A\r\nB written that way yields lines A and B,
                                            // each followed by a blank line.
                                            String[] temp = verInfo.getInfo().getApk_information_en().split("\\\\r\\\\n");
                                            for (int t = 0; t < temp.length; t++) {
                                                logs += temp[t] + "\n";
                                                logs += "" + "\n";
                                            }


                                        } else {
                                            String[] temp = verInfo.getInfo().getApk_information().split("\\\\r\\\\n");
                                            for (int t = 0; t < temp.length; t++) {
                                                logs += temp[t] + "\n";
                                                logs += "" + "\n";
                                            }

                                        }

                                        // 获取APK下载地址
                                        String versionUrl;
                                        // lineType 0, 1 and 2 pick fixed hosts, and any other
                                        // value uses AppConfig's server URL; apk_url is appended
                                        // to the chosen host.
                                        if (AppConfig.getInstance().lineType == 0) {
                                            versionUrl = "https://server-a.example" + verInfo.getInfo().getApk_url();
                                        } else if (AppConfig.getInstance().lineType == 1) {
                                            versionUrl = "https://server-b.example" + verInfo.getInfo().getApk_url();
                                        } else if (AppConfig.getInstance().lineType == 2) {
                                            versionUrl = "https://server-c.example" + verInfo.getInfo().getApk_url();
                                        } else {
                                            versionUrl = AppConfig.getInstance().getServerUrl() + verInfo.getInfo().getApk_url();
                                        }


                                        activity.showUpdateDialog(verInfo.getInfo().getApk_version_name(), logs, versionUrl);

                                    } else {
                                        activity.tipHelper.showToast(activity.getString(R.string.show_tip2));
                                    }

                                } else {
                                    if (activity.tipHelper.isUpdateNeeded(Integer.parseInt(verInfo.getInfo().getApk_version()), activity)) {
                                    } else {
                                        activity.tipHelper.showToast(activity.getString(R.string.show_tip2));
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    }
                    // Finishes a model switch: stops the worker, closes the loading dialog and
                    // re-enables both cycling and new switches.
                    case 8:
                        // background task finished
                        if (activity.workerThread != null) {
                            activity.workerThread.interrupt();
                            activity.workerThread = null;
                        }
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.cancel();
                        }
                        activity.autoModel = true;
                        activity.isAbout = false;
                        break;

                }


            }


        }
    }
}
