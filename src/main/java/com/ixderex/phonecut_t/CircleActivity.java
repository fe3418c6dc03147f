/*
 * Circle cut. The user types the diameter in mm; CircleDiameterWatcher updates the "D = " label
 * and rebuilds the plot command with SpiralPathBuilder (radius = D / 2). Cut writes the command to
 * files/file1 and CircleUploadTask streams it to the machine with the send dialog. The header opens
 * the saved circles (custom_name, type 1) and saves the current one under a name; the force row
 * sends "THCF<v>;", the thickness row adds a value to the material thickness list.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.PasswordDialog;
import app.ui.listener.ArcRadiusSelectListener;
import app.ui.listener.CircleConfirmListener;
import app.ui.listener.CircleDiameterWatcher;
import app.ui.listener.CircleDialogDismissListener;
import app.ui.listener.CircleDismissListener;
import app.ui.listener.CircleSaveDismissListener;
import app.ui.listener.CircleEmptyClickListener;
import app.ui.listener.CircleInputConfirmListener;
import app.ui.listener.CircleValueConfirmListener;
import app.ui.listener.CircleSaveListener;
import app.ui.listener.CircleShowKeyboardTask;
import app.ui.listener.CircleUploadTask;
import app.ui.listener.ShapeCutHelper;
import app.util.DateUtils;

import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the circle cut. CircleDiameterWatcher fills diameterText and plotCommand as the user
 * types, and cut only checks that both exist before sending. It is wired like the notch screen:
 * one onClick by view id, a weak-reference handler that drops link messages while stopped, and a
 * link watcher attached in onResume and released in onStop. The autosize library scales layouts
 * against a 750 dp height.
 */
public class CircleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public LinearLayout backLayout;
    public LinearLayout defaultLayout;
    public LinearLayout saveLayout;
    public EditText diameterInput;
    public TextView diameterLabel;
    // cutting force; a tap opens the force InputDialog
    public EditText valueText;
    public Spinner thicknessSpinner;
    /**
     * Backed by AppConfig's materialThicknessList, the same list the other cut screen shows.
     */
    public ArrayAdapter<String> thicknessAdapter;
    public Button addThicknessButton;
    public Button cutButton;

    // size texts as typed (mm), kept by the watchers and the presets
    public String diameterText;
    // HPGL outline of the current diameter (SpiralPathBuilder)
    public String plotCommand;
    // saved circles (type 1 records of customNameList), listed by the presets dialog
    public List<String> arcRadiusList = new ArrayList<>();
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean sendEnabled;

    /**
     * Replaced on each tap of the force box; its listeners reach it through this field.
     */
    public InputDialog inputDialog;
    public PasswordDialog saveDialog;
    public TipHelper tipHelper;
    public PreferenceHelper prefs;
    /**
     * Path of getFilesDir(); it holds file1 and the files the helper rewrites.
     */
    public String saveDir;
    /**
     * New thread for each accepted cut; nothing joins it.
     */
    public Thread sendThread;

    public CircleHandler handler;
    /**
     * Non-null only between onResume and onStop.
     */
    public BluetoothDisconnectWatcher watcher;
    /**
     * True from the start so early messages are handled; it goes false in onStop and onDestroy.
     */
    public boolean resumed = true;

    @SuppressLint("HandlerLeak")
    public static class CircleHandler extends Handler {
        public WeakReference<CircleActivity> activityRef;

        public CircleHandler(CircleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CircleActivity activity = activityRef.get();
            // A collected or hidden screen ignores the message.
            if (activity == null || !activity.resumed) {
                return;
            }
            ShapeCutHelper.handleLinkMessage(activity, activity.tipHelper, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // With no app context or state -1, all tracked screens close and the splash screen
        // restarts; state 1 reapplies the language. The rest of onCreate still runs after
        // finish().
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_circle);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        tipHelper = new TipHelper(this);
        prefs = new PreferenceHelper();
        handler = new CircleHandler(this);
        saveDir = getFilesDir().toString();

        backLayout = findViewById(R.id.layout_back);
        defaultLayout = findViewById(R.id.layout_default);
        saveLayout = findViewById(R.id.layout_save);
        diameterInput = findViewById(R.id.et_diameter);
        diameterLabel = findViewById(R.id.tv_diameter);
        valueText = findViewById(R.id.et_force);
        thicknessSpinner = findViewById(R.id.sp_thickness);
        addThicknessButton = findViewById(R.id.bt_add_thickness);
        cutButton = findViewById(R.id.bt_cut);

        backLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        valueText.setOnClickListener(this);
        addThicknessButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        // Only the diameter box has a watcher, and it is what sets both diameterText and
        // plotCommand.
        diameterInput.addTextChangedListener(new CircleDiameterWatcher(this));

        // The force box starts from the configured force.
        valueText.setText(AppConfig.getInstance().aForce);
        thicknessAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppConfig.getInstance().materialThicknessList);
        thicknessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessSpinner.setAdapter(thicknessAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.layout_default) {
            // Type 1 selects saved circles; no names means a toast instead of a dialog.
            List<String> names = ShapeCutHelper.loadPresets(arcRadiusList, 1);
            if (names.size() > 0) {
                // Items go to ArcRadiusSelectListener, while clear is on the negative button and
                // Cancel on the positive one.
                new AlertDialog.Builder(this).setTitle(getString(R.string.shape_presets))
                        .setItems(names.toArray(new String[0]), new ArcRadiusSelectListener(this))
                        .setNegativeButton(getString(R.string.clear_record), new CircleConfirmListener(this))
                        .setPositiveButton(getString(R.string.cancel), new CircleEmptyClickListener(this)).show();
            } else {
                tipHelper.showToast(getString(R.string.no_record));
            }
        } else if (id == R.id.layout_save) {
            // The typed name is read by CircleSaveListener from this dialog's edit box.
            saveDialog = new PasswordDialog(this);
            saveDialog.titleText.setText(getString(R.string.input_name_tip));
            saveDialog.confirmButton.setOnClickListener(new CircleSaveListener(this, saveDialog.editText));
            saveDialog.cancelButton.setOnClickListener(new CircleSaveDismissListener(this));
            saveDialog.show();
        } else if (id == R.id.et_force) {
            // Armed before the dialog shows; redraw(false) disarms it.
            sendEnabled = true;
            inputDialog = new InputDialog(this);
            inputDialog.titleText.setText(getString(R.string.label_force));
            inputDialog.confirmButton.setOnClickListener(new CircleValueConfirmListener(this, inputDialog.editText));
            inputDialog.cancelButton.setOnClickListener(new CircleDialogDismissListener(this));
            inputDialog.show();
            // Shows the keyboard 200 ms after the dialog, once its window exists.
            handler.postDelayed(new CircleShowKeyboardTask(this, inputDialog.editText), 200);
        } else if (id == R.id.bt_add_thickness) {
            // Kept local; its own listeners get it so they can close it.
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.material_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new CircleInputConfirmListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new CircleDismissListener(this, thicknessDialog));
            thicknessDialog.show();
            handler.postDelayed(new CircleShowKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_cut) {
            cut();
        }
    }

    public void cut() {
        // There is no numeric check here; whatever command the watcher last built is sent as is. A
        // null command counts as empty input, just like an empty diameter.
        if (diameterText == null || diameterText.length() == 0 || plotCommand == null) {
            tipHelper.showToast(getString(R.string.tip_input_empty));
            return;
        }
        // The same file1 is overwritten on every cut.
        String path = saveDir + "/file1";
        // SpiralPathBuilder stops after the last point: lift the pen and end the job.
        LoadingDialog sendDialog = ShapeCutHelper.prepareSend(this, tipHelper, prefs, path, plotCommand + "PU0,0; @;");
        // Null means the helper refused the send, so cut stops without a thread.
        if (sendDialog == null) {
            return;
        }
        // The progress bar from the dialog goes to the upload task so it can report progress off
        // the UI thread.
        sendThread = new Thread(new CircleUploadTask(this, path, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
        sendThread.start();
    }

    /**
     * Called by the force dialog's confirm once the value is handled; false ends the force entry.
     */
    public void redraw(boolean sending) {
        sendEnabled = sending;
    }

    /**
     * "Clear" of the presets dialog: drops the saved circles and rewrites custom_name.
     */
    public static void clearPresets(CircleActivity activity) {
        ShapeCutHelper.clearPresets(activity.arcRadiusList, 1, activity.saveDir, activity.tipHelper);
    }

    /**
     * A thickness was added to the list: show it, select it and rewrite material_thickness.
     */
    public static void thicknessAdded(CircleActivity activity) {
        ShapeCutHelper.thicknessAdded(activity.thicknessAdapter, activity.thicknessSpinner, activity.saveDir);
    }

    @Override
    public void onResume() {
        // When returning after onStop, the cleared watcher is attached again.
        super.onResume();
        resumed = true;
        if (watcher == null) {
            watcher = ShapeCutHelper.attachLink(this, handler);
        }
    }

    @Override
    public void onStop() {
        // Unregisters the watcher and makes the handler drop queued link messages while hidden.
        super.onStop();
        resumed = false;
        if (watcher != null) {
            watcher.unregister();
            watcher = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (handler != null) {
            // Drops pending keyboard tasks and messages so none reach a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public float getSizeInDp() {
        // Reference height in dp, since isBaseOnWidth returns false.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every orientation request, whatever its argument, is turned into portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
