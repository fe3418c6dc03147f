/*
 * Runs the LED settings screen for a device reached over Bluetooth or Wi‑Fi, with mode and on/off
 * check boxes and three 0–255 color sliders. A click updates the shared AppConfig flags, stores a
 * preference through TipHelper and sends a text command, but only while AppConfig reports a link.
 * On resume the activity installs its MessageHandler on ConnectionHub and sends GETRGB. The
 * device's RGB reply comes back through the handler, which parses it into the color fields, labels
 * and sliders. The isActive flag is set in onResume and cleared in onStop and onDestroy, and it
 * gates all handler work, so messages that arrive while the screen is stopped are ignored.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.link.ConnectionHub;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.ui.listener.LedGreenSeekBarListener;
import app.ui.listener.LedRedSeekBarListener;
import app.ui.listener.LedSeekBarListener;
import app.util.DateUtils;
import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

public class LedControlActivity extends AppCompatActivity implements CustomAdapt,
        View.OnClickListener {

    public LinearLayout backLayout;
    public LinearLayout ledModelLayout;

    /**
     * Channel values as text from the last RGB reply, each starting at "0". The int levels below
     * hold the same numbers after parsing.
     */
    public String redValue = "0";
    public String greenValue = "0";
    public String blueValue = "0";
    public int redLevel = 0;
    public int greenLevel = 0;
    public int blueLevel = 0;

    public SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    public TextView redText, greenText, blueText;

    /**
     * One helper serves three jobs: sending device commands, saving preferences and showing tips.
     */
    public TipHelper commandSender;
    public MessageHandler messageHandler;
    public BluetoothDisconnectWatcher connectionMonitor;
    public PreferenceStore preferenceStore;

    public CheckBox model1CheckBox, model2CheckBox, ledCloseCheckBox, ledOpenCheckBox;
    /**
     * Read by MessageHandler before it acts. It starts true, is set again in onResume, and is
     * cleared in onStop and onDestroy.
     */
    public boolean isActive = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back://返回
                finish();
                break;
            case R.id.cb_model1://普通模式
                // Mode changes happen only with a Bluetooth or Wi‑Fi link. Without one, this
                // branch changes no flag, preference or command.
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    model1CheckBox.setChecked(true);
                    model2CheckBox.setChecked(false);
                    AppConfig.getInstance().pipelinedMode = false;
                    // The stored value mirrors the flag: "0" for the normal mode here and "1" for
                    // the flowing mode below. The same digit goes out in the SETLEDF command.
                    commandSender.savePreference(this, "pipelined_mode", "0");//普通模式
                    commandSender.runTask("SETLEDF:0;");

                } else {
                    model1CheckBox.setChecked(!AppConfig.getInstance().pipelinedMode);
                    model2CheckBox.setChecked(AppConfig.getInstance().pipelinedMode);
                }
                break;
            case R.id.cb_model2://流水灯模式
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    model1CheckBox.setChecked(false);
                    model2CheckBox.setChecked(true);
                    AppConfig.getInstance().pipelinedMode = true;
                    commandSender.savePreference(this, "pipelined_mode", "1");
                    commandSender.runTask("SETLEDF:1;");


                } else {
                    model1CheckBox.setChecked(!AppConfig.getInstance().pipelinedMode);
                    model2CheckBox.setChecked(AppConfig.getInstance().pipelinedMode);
                }
                break;
            case R.id.cb_led_close:
                // In flowing mode the close request is never sent. The boxes, the flag and the
                // stored value are forced back to open instead.
                if (!AppConfig.getInstance().pipelinedMode) {
                    if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                        // The stored "openled" value is "1" when the LED is off and "0" when it is
                        // on, the reverse of the ledOpen flag.
                        commandSender.savePreference(this, "openled", "1");
                        AppConfig.getInstance().openLed = false;
                        ledOpenCheckBox.setChecked(false);
                        ledCloseCheckBox.setChecked(true);
                        commandSender.runTask("LEDDT1;");
                    } else {
                        // Without a link the boxes are only reset to show closed. The flag, the
                        // preference and the device are left alone.
                        ledOpenCheckBox.setChecked(false);
                        ledCloseCheckBox.setChecked(true);
                    }
                } else {
                    ledOpenCheckBox.setChecked(true);
                    ledCloseCheckBox.setChecked(false);
                    commandSender.savePreference(this, "openled", "0");
                    AppConfig.getInstance().openLed = true;
                }
                break;
            case R.id.cb_led_open:
                if (!AppConfig.getInstance().pipelinedMode) {
                    if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                        commandSender.savePreference(this, "openled", "0");
                        AppConfig.getInstance().openLed = true;
                        ledOpenCheckBox.setChecked(true);
                        ledCloseCheckBox.setChecked(false);
                        commandSender.runTask("LEDDT0;");
                    } else {
                        // Without a link an open request is refused, and the boxes show closed
                        // even though open was tapped.
                        ledOpenCheckBox.setChecked(false);
                        ledCloseCheckBox.setChecked(true);
                    }
                } else {
                    // Flowing mode keeps the LED shown and recorded as open, matching the close
                    // branch above.
                    ledOpenCheckBox.setChecked(true);
                    ledCloseCheckBox.setChecked(false);
                    AppConfig.getInstance().openLed = true;
                    commandSender.savePreference(this, "openled", "0");
                }
                break;
            // Clicks on ledModelLayout, which also has this listener, fall through to here and do
            // nothing.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, which is why it sits above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        // Registered so that finishAllActivities can close this screen. It is removed again in
        // onDestroy.
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder appState = AppContextHolder.instance;
        if (appState != null) {
            int state = appState.state;
            // A state of -1, or a missing holder, sends the app back to SplashActivity after
            // closing every tracked activity. A state of 1 reapplies the language setting.
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else if (state == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_led_control);
        AppInitializer.getInstance().init(this.getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        // The handler must exist before onResume hands it to ConnectionHub and to the disconnect
        // watcher.
        commandSender = new TipHelper(this);
        messageHandler = new MessageHandler(this);
        preferenceStore = new PreferenceStore(getApplicationContext());
        backLayout = findViewById(R.id.layout_back);
        ledModelLayout = findViewById(R.id.layout_led_model);
        redText = findViewById(R.id.tv_r);
        greenText = findViewById(R.id.tv_g);
        blueText = findViewById(R.id.tv_b);

        model1CheckBox = findViewById(R.id.cb_model1);
        model2CheckBox = findViewById(R.id.cb_model2);
        ledCloseCheckBox = findViewById(R.id.cb_led_close);
        ledOpenCheckBox = findViewById(R.id.cb_led_open);

        redSeekBar = findViewById(R.id.sb_r);
        greenSeekBar = findViewById(R.id.sb_g);
        blueSeekBar = findViewById(R.id.sb_b);

        backLayout.setOnClickListener(this);
        ledModelLayout.setOnClickListener(this);

        model1CheckBox.setOnClickListener(this);
        model2CheckBox.setOnClickListener(this);
        ledCloseCheckBox.setOnClickListener(this);
        ledOpenCheckBox.setOnClickListener(this);

        // The check boxes start from the AppConfig flags, so the screen shows the last mode and
        // LED state that were set.
        if (AppConfig.getInstance().pipelinedMode) {
            model1CheckBox.setChecked(false);
            model2CheckBox.setChecked(true);
        } else {
            model1CheckBox.setChecked(true);
            model2CheckBox.setChecked(false);
        }
        if (AppConfig.getInstance().openLed) {
            ledCloseCheckBox.setChecked(false);
            ledOpenCheckBox.setChecked(true);
        } else {
            ledCloseCheckBox.setChecked(true);
            ledOpenCheckBox.setChecked(false);
        }

        // Reads the flag straight from the "AppPreferences" file through the store's context. A
        // missing key counts as false, which hides the layout.
        boolean show = preferenceStore.context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
                .getBoolean("show_led_model", false);
        if (show) {
            ledModelLayout.setVisibility(View.VISIBLE);
        } else {
            ledModelLayout.setVisibility(View.GONE);
        }

        // The 0–255 range matches the channel values parsed from RGB replies, so setProgress in
        // the handler covers every value.
        redSeekBar.setMax(255);
        greenSeekBar.setMax(255);
        blueSeekBar.setMax(255);

        // Each listener gets this activity, so it can reach the fields declared above.
        redSeekBar.setOnSeekBarChangeListener(new LedRedSeekBarListener(this));
        greenSeekBar.setOnSeekBarChangeListener(new LedGreenSeekBarListener(this));
        blueSeekBar.setOnSeekBarChangeListener(new LedSeekBarListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        ActivityTracker.getInstance().removeActivity(this);
        // Dropping queued messages stops handleMessage from running for a destroyed screen. The
        // weak reference covers any message that still arrives.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen directly and consumes the key event.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            // Device replies must be routed to this handler before GETRGB is sent, so that the RGB
            // answer reaches handleMessage. Both link types send the same query.
            ConnectionHub.getInstance().handler = messageHandler;
            if (AppConfig.getInstance().bleConnected) {
                commandSender.runTask("GETRGB;");
            } else if (AppConfig.getInstance().wifiConnected) {
                commandSender.runTask("GETRGB;");
            }
        }
        // A new watcher is registered on resume unless one is already registered, and it is
        // unregistered in onStop, so each registration has a matching unregister.
        if (connectionMonitor == null) {
            connectionMonitor = new BluetoothDisconnectWatcher(this, messageHandler);
            connectionMonitor.register();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
        if (connectionMonitor != null) {
            connectionMonitor.unregister();
            connectionMonitor = null;
        }
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is applied instead.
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

    @SuppressLint("HandlerLeak")
    public static class MessageHandler extends Handler {
        public WeakReference<LedControlActivity> activityRef;
        /**
         * Records the most recent string from a what of 6, even when it is null.
         */
        public String lastMessage;

        public MessageHandler(LedControlActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This early return and the null check below both handle an activity that has already
            // been collected.
            if (activityRef.get() == null) return;
            LedControlActivity activity = activityRef.get();
            if (activity != null) {
                // Messages that arrive while the screen is stopped are dropped, not held for
                // later.
                if (activity.isActive) {
                    switch (msg.what) {
                        case 0:// bluetooth disconnected
                            AppConfig.getInstance().bleConnected = false;
                            activity.commandSender.showToast(activity.getString(R.string.tip_ble_close));
                            break;
                        case 1:// bluetooth connected
                            AppConfig.getInstance().bleConnected = true;
                            activity.commandSender.showToast(activity.getString(R.string.tip_ble_connected));
                            break;
                        case 6:// data received from the device
                            Log.e("REC_DATA-->", "接收到数据:" + msg.obj);
                            String message = (String) msg.obj;
                            lastMessage = message;
                            if (message != null) {
                                // "BREAK;" marks the Wi‑Fi link as lost. It is checked separately
                                // from the RGB parse.
                                if (message.equals("BREAK;")) {
                                    AppConfig.getInstance().wifiConnected = false;
                                    activity.commandSender.showToast(activity.getString(R.string.tip_wifi_close));
                                }
                                // The reply is parsed only when it contains "RGB:", a comma and a
                                // semicolon. For example, "RGB:12,34,56;" gives red "12" and
                                // leaves msg1 as "34,56;". Green is then "34" and msg1 becomes
                                // "56;", so blue is "56".
                                if (message.indexOf("RGB:") != -1) {
                                    if (message.indexOf(",") != -1) {
                                        if (message.indexOf(";") != -1) {
                                            try {
                                                // Red runs from just after the first colon to the
                                                // first comma, so the colon has to come before the
                                                // comma.
                                                activity.redValue = message.substring(message.indexOf(":") + 1, message.indexOf(","));
                                                activity.redText.setText("R:" + activity.redValue);
                                                // Each text value must be a plain integer for
                                                // parseInt. setProgress then moves the slider to that
                                                // value.
                                                activity.redLevel = Integer.parseInt(activity.redValue);
                                                activity.redSeekBar.setProgress(activity.redLevel);
                                                String msg1 = message.substring(message.indexOf(",") + 1, message.length());
                                                activity.greenValue = msg1.substring(0, msg1.indexOf(","));
                                                activity.greenText.setText("G:" + activity.greenValue);
                                                activity.greenLevel = Integer.parseInt(activity.greenValue);
                                                activity.greenSeekBar.setProgress(activity.greenLevel);
                                                // Cutting past the second comma leaves only the blue
                                                // digits and the closing semicolon.
                                                msg1 = msg1.substring(msg1.indexOf(",") + 1, msg1.length());
                                                activity.blueValue = msg1.substring(0, msg1.indexOf(";"));
                                                activity.blueText.setText("B:" + activity.blueValue);
                                                activity.blueLevel = Integer.parseInt(activity.blueValue);
                                                activity.blueSeekBar.setProgress(activity.blueLevel);
                                            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                                // A malformed or partial RGB reply is skipped.
                                                Log.e("REC_DATA-->", "RGB: " + message, e);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

}
