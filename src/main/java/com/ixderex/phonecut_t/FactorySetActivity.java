/*
 * Lets a user read and set four device calibration values over the active Bluetooth or Wi-Fi link.
 * On resume, when AppConfig reports a connection, it passes its handler to ConnectionHub and sends
 * GETZCOMP;. FactorySetHandler then walks a request chain in which most replies fill one EditText
 * and send the next query, in the order GETYGAP;, GETBEAM;, GETZGAP;, GETZTH;. The awaitingZgap
 * flag, reset in onResume and set and cleared by the handler, tells the ZGAP reply apart from the
 * earlier GAP reply. Each Set button clamps the typed number to its own range and sends a SET
 * command through TipHelper.runTask.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.util.StringUtils;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.link.ConnectionHub;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

public class FactorySetActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    public LinearLayout backLayout;
    public EditText dropDepthEdit, screwBacklashEdit, tiltDepthEdit, offsetXEdit;
    public Button dropDepthButton, screwBacklashButton, tiltDepthButton, offsetXButton;
    public TipHelper tipPresenter;
    public FactorySetHandler handler;

    public boolean isResumed = true;
    public BluetoothDisconnectWatcher disconnectWatcher;
    /**
     * Set after GETZGAP; is sent, and cleared when its reply with a ';' arrives or on resume.
     * While it is set, a reply containing GAP: does not trigger GETBEAM;.
     */
    public boolean awaitingZgap = false;
    /**
     * Holds the text of the field last submitted and becomes the payload of the SET command, so it
     * is re-read after clamping rewrites the field.
     */
    public String lastInput = "";

    @Override
    public void onClick(View v) {
        // Empty input shows a toast; with neither Bluetooth nor Wi-Fi flagged as connected,
        // nothing is sent and no toast appears.
        if (v.getId() == R.id.bt_set_drop_depth) {
            lastInput = StringUtils.getText(dropDepthEdit);
            if (lastInput.length() > 0) {
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    // Text that does not parse as a double sends nothing.
                    Double offset;
                    try { offset = Double.parseDouble(dropDepthEdit.getText().toString().trim()); } catch (NumberFormatException e) { return; }
                    // Drop depth is clamped to -1.0..1.0. For example, 1.5 rewrites the field to
                    // "1.0" and sends SETZCOMP:1.0;. A value in range, such as 0.25, is sent as
                    // the text StringUtils.getText returns.
                    if (offset < -1.0) {
                        offset = -1.0;
                        dropDepthEdit.setText("" + offset);
                        lastInput = StringUtils.getText(dropDepthEdit);
                    } else if(offset > 1.0) {
                        offset = 1.0;
                        dropDepthEdit.setText("" + offset);
                        lastInput = StringUtils.getText(dropDepthEdit);
                    }
                    // The success toast follows the send itself and does not wait for any reply
                    // from the device.
                    tipPresenter.runTask(StringUtils.builder("SETZCOMP:").append(lastInput).append(";").toString());
                    tipPresenter.showToast(getString(R.string.tip_successful_operation));
                }
            } else {
                tipPresenter.showToast(getString(R.string.tip_input_empty));
            }
        } else if (v.getId() == R.id.bt_set_screw_backlash) {
            lastInput = StringUtils.getText(screwBacklashEdit);
            if (lastInput.length() > 0) {
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    Double offset;
                    try { offset = Double.parseDouble(screwBacklashEdit.getText().toString().trim()); } catch (NumberFormatException e) { return; }
                    // Screw backlash is clamped to -0.2..0.2. For example, -0.35 becomes "-0.2"
                    // and is sent as SETZGAP:-0.2;.
                    if (offset < -0.2) {
                        offset = -0.2;
                        screwBacklashEdit.setText("" + offset);
                        lastInput = StringUtils.getText(screwBacklashEdit);
                    } else if(offset > 0.2) {
                        offset = 0.2;
                        screwBacklashEdit.setText("" + offset);
                        lastInput = StringUtils.getText(screwBacklashEdit);
                    }
                    tipPresenter.runTask(StringUtils.builder("SETZGAP:").append(lastInput).append(";").toString());
                    tipPresenter.showToast(getString(R.string.tip_successful_operation));
                }
            } else {
                tipPresenter.showToast(getString(R.string.tip_input_empty));
            }
        } else if (v.getId() == R.id.bt_set_tilt_depth) {
            lastInput = StringUtils.getText(tiltDepthEdit);
            if (lastInput.length() > 0) {
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    Double offset;
                    try { offset = Double.parseDouble(tiltDepthEdit.getText().toString().trim()); } catch (NumberFormatException e) { return; }
                    // Tilt depth is clamped to -0.9..0.9 and sent as a SETBEAM command. For
                    // example, 2 becomes "0.9" and is sent as SETBEAM:0.9;.
                    if (offset < -0.9) {
                        offset = -0.9;
                        tiltDepthEdit.setText("" + offset);
                        lastInput = StringUtils.getText(tiltDepthEdit);
                    } else if(offset > 0.9) {
                        offset = 0.9;
                        tiltDepthEdit.setText("" + offset);
                        lastInput = StringUtils.getText(tiltDepthEdit);
                    }
                    tipPresenter.runTask(StringUtils.builder("SETBEAM:").append(lastInput).append(";").toString());
                    tipPresenter.showToast(getString(R.string.tip_successful_operation));
                }
            } else {
                tipPresenter.showToast(getString(R.string.tip_input_empty));
            }
        } else if (v.getId() == R.id.bt_set_offset_x) {
            lastInput = StringUtils.getText(offsetXEdit);
            if (lastInput.length() > 0) {
                if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                    Double offset;
                    try { offset = Double.parseDouble(offsetXEdit.getText().toString().trim()); } catch (NumberFormatException e) { return; }
                    // X offset is clamped to -1.2..1.2 and sent as a SETZTH command. For example,
                    // -3 becomes "-1.2" and is sent as SETZTH:-1.2;.
                    if (offset < -1.2) {
                        offset = -1.2;
                        offsetXEdit.setText("" + offset);
                        lastInput = StringUtils.getText(offsetXEdit);
                    } else if(offset > 1.2) {
                        offset = 1.2;
                        offsetXEdit.setText("" + offset);
                        lastInput = StringUtils.getText(offsetXEdit);
                    }
                    tipPresenter.runTask(StringUtils.builder("SETZTH:").append(lastInput).append(";").toString());
                    tipPresenter.showToast(getString(R.string.tip_successful_operation));
                }
            } else {
                tipPresenter.showToast(getString(R.string.tip_input_empty));
            }
        }else if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered with ActivityTracker so finishAll can close it; it is removed in onDestroy.
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            int curModel = holder.state;
            // State -1 or a missing holder closes every tracked activity and restarts at
            // SplashActivity; finish() does not end onCreate, so the setup below still runs. State
            // 1 applies the language setting.
            if (curModel == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (curModel == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_factory_parm_set);
        AppInitializer.getInstance().init(getApplicationContext(), FactorySetActivity.this);

        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipPresenter = new TipHelper(this);
        handler = new FactorySetHandler(this);

        backLayout = findViewById(R.id.layout_back);
        dropDepthEdit = findViewById(R.id.ed_drop_depth);
        tiltDepthEdit = findViewById(R.id.ed_tilt_depth);
        screwBacklashEdit = findViewById(R.id.ed_screw_backlash);
        offsetXEdit = findViewById(R.id.ed_offset_x);
        dropDepthButton = findViewById(R.id.bt_set_drop_depth);
        tiltDepthButton = findViewById(R.id.bt_set_tilt_depth);
        screwBacklashButton = findViewById(R.id.bt_set_screw_backlash);
        offsetXButton = findViewById(R.id.bt_set_offset_x);
        backLayout.setOnClickListener(this);
        offsetXButton.setOnClickListener(this);
        dropDepthButton.setOnClickListener(this);
        tiltDepthButton.setOnClickListener(this);
        screwBacklashButton.setOnClickListener(this);

        // Keeps the soft keyboard hidden when the screen opens, even though it contains several
        // edit fields.
        tipPresenter.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (handler != null) {
            // Empties the queue so no reply in the chain reaches this handler after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The read-back chain starts only when a link is flagged as connected; otherwise the
        // fields keep their layout defaults.
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            // Points ConnectionHub at this screen's handler so the replies to the queries sent
            // below reach FactorySetHandler.
            ConnectionHub.getInstance().handler = handler;
            // Resetting the flag means a chain interrupted before its ZGAP reply cannot make the
            // next GAP: reply be ignored.
            awaitingZgap = false;
            tipPresenter.runTask("GETZCOMP;");
        }
        // A watcher is made on resume when none is registered and is paired with unregister in onStop.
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
    public void setRequestedOrientation(int requestedOrientation) {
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

    /**
     * Static with a weak reference, so pending replies do not hold a finished activity; messages
     * are ignored unless the activity is resumed.
     */
    @SuppressLint("HandlerLeak")
    public static class FactorySetHandler extends Handler {

        public WeakReference<FactorySetActivity> activityRef;

        public FactorySetHandler(FactorySetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (activityRef.get() == null) {
                return;
            }
            FactorySetActivity activity = activityRef.get();
            if (activity == null || !activity.isResumed) {
                return;
            }
            // 0: Bluetooth disconnected, 1: Bluetooth connected, 6: reply from the device
            switch (message.what) {
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipPresenter.showToast(activity.getString(R.string.tip_ble_connected));
                    break;

                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipPresenter.showToast(activity.getString(R.string.tip_ble_close));
                    break;

                case 6:
                    String data = (String) message.obj;
                    if (data != null) {
                        // A reply such as ZCOMP:0.5; fills the drop depth field with the text
                        // between the first ':' and the first ';', here 0.5. GETYGAP; is sent next
                        // even when the reply has no ';'.
                        if (data.contains("COMP:")) {
                            if (data.contains(";")) {
                                String offset = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                                activity.dropDepthEdit.setText(offset);
                                activity.dropDepthEdit.clearFocus();
                            }
                            activity.tipPresenter.runTask("GETYGAP;");
                        }
                        // ZGAP: also contains GAP:, so while awaitingZgap is set this empty branch
                        // stops a ZGAP reply from sending GETBEAM; again. This test must run
                        // before the ZGAP branch below clears the flag.
                        if (data.contains("GAP:") && activity.awaitingZgap) {
                        } else if (data.contains("GAP:")) {
                            if (data.contains(";")) {
                                String offset = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                            }
                            activity.tipPresenter.runTask("GETBEAM;");
                        }
                        // The BEAM reply fills the tilt depth field, then asks for GETZGAP; and
                        // raises the flag so its reply is not taken for the GETYGAP; answer.
                        if (data.contains("BEAM:")) {
                            if (data.contains(";")) {
                                String offset = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                                activity.tiltDepthEdit.setText(offset);
                                // Focusing, moving the cursor to the end and clearing focus again
                                // leaves the cursor after the inserted value without keeping the
                                // field focused.
                                activity.tiltDepthEdit.requestFocus();
                                StringUtils.moveCursorToEnd(activity.tiltDepthEdit);
                                activity.tiltDepthEdit.clearFocus();
                            }
                            activity.tipPresenter.runTask("GETZGAP;");
                            activity.awaitingZgap = true;
                        }
                        // Only a ZGAP reply with ';' clears the flag, fills the backlash field and
                        // sends GETZTH;. Without ';' the flag stays set and the chain stops here.
                        if (data.contains("ZGAP:")) {
                            if (data.contains(";")) {
                                activity.awaitingZgap = false;
                                String backlash = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                                activity.screwBacklashEdit.setText(backlash);
                                activity.screwBacklashEdit.requestFocus();
                                StringUtils.moveCursorToEnd(activity.screwBacklashEdit);
                                activity.screwBacklashEdit.clearFocus();
                                activity.tipPresenter.runTask("GETZTH;");
                            }
                        }
                        // ZTH is the last step of the chain: it fills the X offset field and sends
                        // no further request.
                        if (data.contains("ZTH:")) {
                            if (data.contains(";")) {
                                String offset = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
                                activity.offsetXEdit.setText(offset);
                                activity.offsetXEdit.requestFocus();
                                StringUtils.moveCursorToEnd(activity.offsetXEdit);
                                activity.offsetXEdit.clearFocus();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
