/*
 * Trapezoid cut. The user types the top length, bottom length and height in mm; the three
 * Trapezoid*Watchers update the labels and rebuild the outline (TrapezoidShape /
 * TrapezoidCalculator). Cut writes it to files/file1 and TrapezoidSendTask streams it to the machine
 * with the send dialog. The header opens the saved trapezoids (custom_name, type 4) and saves the
 * current one under a name; the force row sends "THCF<v>;", the thickness row adds a value to the
 * material thickness list.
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
import app.ui.listener.TrapezoidSendTask;
import app.ui.listener.NoOpDialogListener;
import app.ui.listener.ShapeCutHelper;
import app.ui.listener.TrapezoidKeyboardTask;
import app.ui.listener.TrapezoidBottomLengthWatcher;
import app.ui.listener.TrapezoidCancelListener;
import app.ui.listener.TrapezoidInputCancelListener;
import app.ui.listener.TrapezoidConfirmListener;
import app.ui.listener.TrapezoidInputConfirmListener;
import app.ui.listener.TrapezoidDialogDismissListener;
import app.ui.listener.TrapezoidHeightWatcher;
import app.ui.listener.TrapezoidPresetClickListener;
import app.ui.listener.TrapezoidSaveListener;
import app.ui.listener.TrapezoidTopLengthWatcher;
import app.ui.listener.TrapezoidValueConfirmListener;
import app.util.DateUtils;

import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CustomAdapt so the autosize library scales this screen against a 750 dp height; see
 * getSizeInDp and isBaseOnWidth. Every click registered below comes to onClick, which branches on
 * the view id.
 */
public class TrapezoidActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public LinearLayout backLayout;
    public LinearLayout defaultLayout;
    public LinearLayout saveLayout;
    public EditText topInput;
    public EditText bottomInput;
    public EditText heightInput;
    public TextView topLengthLabel;
    public TextView bottomLengthLabel;
    public TextView heightLabel;
    // cutting force; a tap opens the force InputDialog
    public EditText valueEdit;
    public Spinner thicknessSpinner;
    public ArrayAdapter<String> thicknessAdapter;
    public Button addThicknessButton;
    public Button cutButton;

    // size texts as typed (mm), kept by the watchers and the presets
    public String topLength;
    public String bottomLength;
    public String heightText;
    // HPGL outline of the current sizes (TrapezoidShape)
    public String shapeData;
    // saved trapezoids (type 4 records of customNameList), listed by the presets dialog
    public List<String> presetList = new ArrayList<>();
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean autoSend;

    public InputDialog inputDialog;
    public PasswordDialog saveDialog;
    public TipHelper tipHelper;
    public PreferenceHelper prefs;
    public String saveDir;
    /**
     * The last thread started by cut(); each cut assigns a new thread here.
     */
    public Thread sendThread;

    /**
     * Receives the link messages passed in by attachLink, and also runs the delayed keyboard tasks
     * posted from onClick.
     */
    public TrapezoidHandler handler;
    public BluetoothDisconnectWatcher watcher;
    /**
     * Gates TrapezoidHandler: it is true from onResume, and false after onStop or onDestroy.
     * Messages that arrive while it is false are dropped.
     */
    public boolean resumed = true;

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a finished activity reachable.
     */
    @SuppressLint("HandlerLeak")
    public static class TrapezoidHandler extends Handler {
        public WeakReference<TrapezoidActivity> activityRef;

        public TrapezoidHandler(TrapezoidActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrapezoidActivity activity = activityRef.get();
            // If the activity was collected or is not resumed, the message is ignored and is not
            // passed to ShapeCutHelper.
            if (activity == null || !activity.resumed) {
                return;
            }
            ShapeCutHelper.handleLinkMessage(activity, activity.tipHelper, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // A missing app context holder, or state -1, sends the user back to SplashActivity after
        // closing every tracked activity. finish() does not stop this method, so the layout and
        // listeners below are still set up.
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                // State 1 reapplies the app language before the layout is inflated.
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_trapezoid);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        tipHelper = new TipHelper(this);
        prefs = new PreferenceHelper();
        handler = new TrapezoidHandler(this);
        // The base directory for file1 here, and for the custom_name and material_thickness
        // rewrites done through ShapeCutHelper.
        saveDir = getFilesDir().toString();

        backLayout = findViewById(R.id.layout_back);
        defaultLayout = findViewById(R.id.layout_default);
        saveLayout = findViewById(R.id.layout_save);
        topInput = findViewById(R.id.et_top);
        bottomInput = findViewById(R.id.et_bottom);
        heightInput = findViewById(R.id.et_height);
        topLengthLabel = findViewById(R.id.tv_top);
        bottomLengthLabel = findViewById(R.id.tv_bottom);
        heightLabel = findViewById(R.id.tv_height);
        valueEdit = findViewById(R.id.et_force);
        thicknessSpinner = findViewById(R.id.sp_thickness);
        addThicknessButton = findViewById(R.id.bt_add_thickness);
        cutButton = findViewById(R.id.bt_cut);

        backLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        valueEdit.setOnClickListener(this);
        addThicknessButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        // Each watcher stores its field's text in topLength, bottomLength or heightText and
        // rebuilds shapeData. cut() depends on these four fields.
        topInput.addTextChangedListener(new TrapezoidTopLengthWatcher(this));
        bottomInput.addTextChangedListener(new TrapezoidBottomLengthWatcher(this));
        heightInput.addTextChangedListener(new TrapezoidHeightWatcher(this));

        // The force field starts from the shared AppConfig value, not from anything saved on this
        // screen.
        valueEdit.setText(AppConfig.getInstance().aForce);
        // ArrayAdapter keeps a reference to materialThicknessList itself. Values added to that
        // list show up once thicknessAdded notifies the adapter.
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
            // Fills presetList with the type 4 records and returns their display names. If no
            // names come back, only a toast is shown.
            List<String> names = ShapeCutHelper.loadPresets(presetList, 4);
            if (names.size() > 0) {
                // Clear sits in the negative slot and Cancel in the positive slot, so their order
                // on screen follows the platform's button placement.
                new AlertDialog.Builder(this).setTitle(getString(R.string.shape_presets))
                        .setItems(names.toArray(new String[0]), new TrapezoidPresetClickListener(this))
                        .setNegativeButton(getString(R.string.clear_record), new TrapezoidConfirmListener(this))
                        .setPositiveButton(getString(R.string.cancel), new NoOpDialogListener(this)).show();
            } else {
                tipHelper.showToast(getString(R.string.no_record));
            }
        } else if (id == R.id.layout_save) {
            // A new dialog is built on every tap. The field keeps the latest one, and its text box
            // goes to TrapezoidSaveListener as the name.
            saveDialog = new PasswordDialog(this);
            saveDialog.titleText.setText(getString(R.string.input_name_tip));
            saveDialog.confirmButton.setOnClickListener(new TrapezoidSaveListener(this, saveDialog.editText));
            saveDialog.cancelButton.setOnClickListener(new TrapezoidDialogDismissListener(this));
            saveDialog.show();
        } else if (id == R.id.et_force) {
            // Set before the dialog opens, so the confirm listener sees that a force entry is in
            // progress; updateView(false) clears it.
            autoSend = true;
            inputDialog = new InputDialog(this);
            inputDialog.titleText.setText(getString(R.string.label_force));
            inputDialog.confirmButton.setOnClickListener(new TrapezoidInputConfirmListener(this, inputDialog.editText));
            inputDialog.cancelButton.setOnClickListener(new TrapezoidInputCancelListener(this));
            inputDialog.show();
            // Runs TrapezoidKeyboardTask on the dialog's text box 200 ms after show(), on the UI
            // thread. onDestroy drops it if it is still pending.
            handler.postDelayed(new TrapezoidKeyboardTask(this, inputDialog.editText), 200);
        } else if (id == R.id.bt_add_thickness) {
            // Kept local. Both listeners get the dialog itself, unlike the force dialog, which is
            // reached through the inputDialog field.
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.material_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new TrapezoidValueConfirmListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new TrapezoidCancelListener(this, thicknessDialog));
            thicknessDialog.show();
            handler.postDelayed(new TrapezoidKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_cut) {
            cut();
        }
    }

    public void cut() {
        // All three size texts must be non-empty and an outline must exist. For example, top "40",
        // bottom "" and height "30" only gives the empty-input toast.
        if (topLength == null || topLength.length() == 0 || bottomLength == null || bottomLength.length() == 0
                || heightText == null || heightText.length() == 0 || shapeData == null) {
            tipHelper.showToast(getString(R.string.tip_input_empty));
            return;
        }
        // A fixed name, so each cut replaces the previous outline file.
        String path = saveDir + "/file1";
        // A null result means prepareSend declined to send, so no thread is started.
        LoadingDialog sendDialog = ShapeCutHelper.prepareSend(this, tipHelper, prefs, path, shapeData);
        if (sendDialog == null) {
            return;
        }
        // The send task gets the dialog's round progress bar and the dialog itself. The stream
        // runs on this new thread, off the UI thread.
        sendThread = new Thread(new TrapezoidSendTask(this, path, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
        sendThread.start();
    }

    /**
     * Called by the force dialog's confirm once the value is handled; false ends the force entry.
     */
    public void updateView(boolean sending) {
        // The only writer of autoSend besides onClick; it is called with false to end the force
        // entry.
        autoSend = sending;
    }

    /**
     * "Clear" of the presets dialog: drops the saved trapezoids and rewrites custom_name.
     */
    public static void clearPresets(TrapezoidActivity activity) {
        // 4 is the record type of trapezoids in custom_name, the same key onClick passes to
        // loadPresets.
        ShapeCutHelper.clearPresets(activity.presetList, 4, activity.saveDir, activity.tipHelper);
    }

    /**
     * A thickness was added to the list: show it, select it and rewrite material_thickness.
     */
    public static void thicknessAdded(TrapezoidActivity activity) {
        ShapeCutHelper.thicknessAdded(activity.thicknessAdapter, activity.thicknessSpinner, activity.saveDir);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Attached only once per visible period: onStop unregisters the watcher and nulls it, so
        // the next onResume attaches a fresh one.
        if (watcher == null) {
            watcher = ShapeCutHelper.attachLink(this, handler);
        }
    }

    @Override
    public void onStop() {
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
            // A null token removes every queued message and runnable, including link messages and
            // pending keyboard tasks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns true, so the default handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, this is the design height in dp that autosize scales against.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored; any call locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
