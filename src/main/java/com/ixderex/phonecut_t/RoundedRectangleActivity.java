/*
 * Rounded-rectangle (full screen) cut. The user types the width, height and corner radius in mm;
 * RoundedRectangleWidthWatcher, RoundedRectangleHeightWatcher and RadiusWatcher update the labels and rebuild the cut
 * path with CutSizeCalculator (30 segments per corner). Cut writes the path to files/file1 and
 * RoundedRectangleSendTask streams it to the machine with the send dialog. The header opens the saved shapes
 * (custom_name, type 3) and saves the current one under a name; the force row sends "THCF<v>;",
 * the thickness row adds a value to the material thickness list.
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
import android.widget.ImageView;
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
import app.ui.listener.RoundedRectangleThicknessDismissListener;
import app.ui.listener.DismissShowingDialogListener;
import app.ui.listener.RoundedRectangleSendTask;
import app.ui.listener.RoundedRectangleHeightWatcher;
import app.ui.listener.NameSaveClickListener;
import app.ui.listener.RoundedRectangleNoOpListener;
import app.ui.listener.RadiusWatcher;
import app.ui.listener.RoundedDialogOkListener;
import app.ui.listener.RoundedRectDismissListener;
import app.ui.listener.RoundedRectInputConfirmListener;
import app.ui.listener.RoundedRectangleInputListener;
import app.ui.listener.ShapeCutHelper;
import app.ui.listener.RoundedRectangleKeyboardTask;
import app.ui.listener.TemplateSelectListener;
import app.ui.listener.RoundedRectangleWidthWatcher;
import app.util.DateUtils;

import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click itself through one onClick that branches on view id, and implements
 * CustomAdapt so the autosize library scales this screen by the two values returned near the end
 * of the class.
 */
public class RoundedRectangleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Bound by id in onCreate and null before that; the three header rows, the force field, the
     * add button and the cut button all route their clicks to onClick.
     */
    public LinearLayout backLayout;
    public LinearLayout defaultLayout;
    public LinearLayout saveLayout;
    public ImageView shapeImage;
    public EditText widthInput;
    public EditText heightInput;
    public EditText radiusInput;
    public TextView widthLabel;
    public TextView heightLabel;
    public TextView radiusLabel;
    // cutting force; a tap opens the force InputDialog
    public EditText valueText;
    public Spinner thicknessSpinner;
    /**
     * Built over AppConfig's materialThicknessList itself, since ArrayAdapter keeps the list it is
     * given; thicknessAdded relies on that shared list to show a newly added value.
     */
    public ArrayAdapter<String> thicknessAdapter;
    public Button addThicknessButton;
    public Button cutButton;

    // size texts as typed (mm), kept by the watchers and the presets
    public String widthText;
    public String heightText;
    public String radiusText;
    // HPGL outline of the current sizes (CutSizeCalculator)
    public String cutPath;
    // saved rounded rectangles (type 3 records of customNameList), listed by the presets dialog
    public List<String> templates = new ArrayList<>();
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean sendEnabled;

    /**
     * Replaced by a new dialog on every tap of the force row, so it refers only to the latest one.
     */
    public InputDialog inputDialog;
    /**
     * Likewise replaced on every tap of the save row.
     */
    public PasswordDialog saveDialog;
    public TipHelper tipHelper;
    public PreferenceHelper prefs;
    /**
     * The app's internal files directory as a path string; cut writes file1 here, and the preset
     * and thickness helpers get it to rewrite their own files.
     */
    public String filesDir;
    /**
     * Holds the most recent send thread; a second cut replaces the reference without stopping or
     * joining the earlier thread.
     */
    public Thread workerThread;
    /**
     * Stays 0 when the intent carries no extras; in this class only the value 100 changes
     * anything.
     */
    public int selectedType;

    /**
     * Serves both the link messages and the delayed dialog tasks posted by onClick; onDestroy
     * empties its queue.
     */
    public RoundedRectangleHandler handler;
    /**
     * Null while no link watcher is attached: onResume attaches one only when null, and onStop
     * unregisters and clears it, so at most one is registered at a time.
     */
    public BluetoothDisconnectWatcher watcher;
    /**
     * Starts true, is set true in onResume and false in onStop and onDestroy; the handler ignores
     * messages while it is false.
     */
    public boolean resumed = true;

    @SuppressLint("HandlerLeak")
    public static class RoundedRectangleHandler extends Handler {
        public WeakReference<RoundedRectangleActivity> activityRef;

        public RoundedRectangleHandler(RoundedRectangleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoundedRectangleActivity activity = activityRef.get();
            // Messages that arrive after onStop, or after the activity has been collected, are
            // dropped, not kept for the next resume.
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
        // A missing holder or state -1 sends the user back through SplashActivity; finish only
        // schedules the close, so the rest of onCreate still runs and the views are still bound.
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
        setContentView(R.layout.activity_rounded_rectangle);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        // The helpers and handler are made before any view is bound, and the handler must exist
        // before onResume passes it to attachLink.
        tipHelper = new TipHelper(this);
        prefs = new PreferenceHelper();
        handler = new RoundedRectangleHandler(this);
        filesDir = getFilesDir().toString();

        backLayout = findViewById(R.id.layout_back);
        defaultLayout = findViewById(R.id.layout_default);
        saveLayout = findViewById(R.id.layout_save);
        shapeImage = findViewById(R.id.iv_shape);
        widthInput = findViewById(R.id.et_width);
        heightInput = findViewById(R.id.et_height);
        widthLabel = findViewById(R.id.tv_width);
        heightLabel = findViewById(R.id.tv_height);
        radiusInput = findViewById(R.id.et_radius);
        radiusLabel = findViewById(R.id.tv_radius);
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
        // Until the watchers have fired, widthText, heightText, radiusText and cutPath stay null,
        // and cut refuses with the empty-input tip.
        widthInput.addTextChangedListener(new RoundedRectangleWidthWatcher(this));
        heightInput.addTextChangedListener(new RoundedRectangleHeightWatcher(this));
        // The radius has its own watcher and text; cut needs it as well as both sides.
        radiusInput.addTextChangedListener(new RadiusWatcher(this));

        // The force field starts from the stored aForce value, not from anything this screen
        // saved.
        valueText.setText(AppConfig.getInstance().aForce);
        thicknessAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppConfig.getInstance().materialThicknessList);
        thicknessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessSpinner.setAdapter(thicknessAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is missing, the same as leaving selectedType untouched.
            selectedType = extras.getInt("SELECD_TYPE");
        }
        // The phone entry (100) shows the diagram turned by 90 degrees, as the shape picker does.
        if (selectedType == 100) {
            shapeImage.setRotation(90);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.layout_default) {
            // loadPresets refills templates with the type 3 records and returns the names to list;
            // an empty result only shows a toast.
            List<String> names = ShapeCutHelper.loadPresets(templates, 3);
            if (names.size() > 0) {
                // Tapping a name goes to TemplateSelectListener; the negative slot carries the
                // clear label and the positive slot carries cancel.
                new AlertDialog.Builder(this).setTitle(getString(R.string.shape_presets))
                        .setItems(names.toArray(new String[0]), new TemplateSelectListener(this))
                        .setNegativeButton(getString(R.string.clear_record), new RoundedDialogOkListener(this))
                        .setPositiveButton(getString(R.string.cancel), new RoundedRectangleNoOpListener(this)).show();
            } else {
                tipHelper.showToast(getString(R.string.no_record));
            }
        } else if (id == R.id.layout_save) {
            // A new name dialog each tap; its confirm listener is given the dialog's edit text to
            // read the name from.
            saveDialog = new PasswordDialog(this);
            saveDialog.titleText.setText(getString(R.string.input_name_tip));
            saveDialog.confirmButton.setOnClickListener(new NameSaveClickListener(this, saveDialog.editText));
            saveDialog.cancelButton.setOnClickListener(new DismissShowingDialogListener(this));
            saveDialog.show();
        } else if (id == R.id.et_force) {
            // Set before the dialog opens so its confirm knows to send the force; redraw(false)
            // clears it once the value is handled.
            sendEnabled = true;
            inputDialog = new InputDialog(this);
            inputDialog.titleText.setText(getString(R.string.label_force));
            inputDialog.confirmButton.setOnClickListener(new RoundedRectInputConfirmListener(this, inputDialog.editText));
            inputDialog.cancelButton.setOnClickListener(new RoundedRectDismissListener(this));
            inputDialog.show();
            // Posted 200 ms after show() on this activity's handler with the dialog's edit text;
            // onDestroy removes it if it has not yet run.
            handler.postDelayed(new RoundedRectangleKeyboardTask(this, inputDialog.editText), 200);
        } else if (id == R.id.bt_add_thickness) {
            // Kept local rather than in a field; its two listeners receive the dialog itself so
            // they can act on it.
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.material_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new RoundedRectangleInputListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new RoundedRectangleThicknessDismissListener(this, thicknessDialog));
            thicknessDialog.show();
            handler.postDelayed(new RoundedRectangleKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_cut) {
            cut();
        }
    }

    public void cut() {
        // All three size texts must be non-empty and a path built; for width "80", height "40" and
        // an empty radius, the tip shows and nothing is written or sent.
        if (widthText == null || widthText.length() == 0 || heightText == null || heightText.length() == 0
                || radiusText == null || radiusText.length() == 0 || cutPath == null) {
            tipHelper.showToast(getString(R.string.tip_input_empty));
            return;
        }
        // The same file name on every cut, under filesDir.
        String path = filesDir + "/file1";
        LoadingDialog sendDialog = ShapeCutHelper.prepareSend(this, tipHelper, prefs, path, cutPath);
        // prepareSend returns null when the send does not go ahead, and cut then stops without
        // starting a thread.
        if (sendDialog == null) {
            return;
        }
        // The send runs on its own thread, off the main one, and is handed the dialog's
        // roundProgressBar2 and the dialog itself.
        workerThread = new Thread(new RoundedRectangleSendTask(this, path, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
        workerThread.start();
    }

    /**
     * Called by the force dialog's confirm once the value is handled; false ends the force entry.
     */
    public void redraw(boolean sending) {
        sendEnabled = sending;
    }

    /**
     * "Clear" of the presets dialog: drops the saved rounded rectangles and rewrites custom_name.
     */
    public static void clearPresets(RoundedRectangleActivity activity) {
        // Type 3 selects the rounded-rectangle records, matching the type passed to loadPresets in
        // onClick.
        ShapeCutHelper.clearPresets(activity.templates, 3, activity.filesDir, activity.tipHelper);
    }

    /**
     * A thickness was added to the list: show it, select it and rewrite material_thickness.
     */
    public static void thicknessAdded(RoundedRectangleActivity activity) {
        ShapeCutHelper.thicknessAdded(activity.thicknessAdapter, activity.thicknessSpinner, activity.filesDir);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The null check keeps a second resume without a stop in between from attaching a second
        // watcher.
        if (watcher == null) {
            watcher = ShapeCutHelper.attachLink(this, handler);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (watcher != null) {
            // Paired with attachLink in onResume, so the next onResume attaches afresh.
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
            // A null token removes every pending message and posted runnable, including the
            // delayed dialog tasks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen at once and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, autosize treats the screen height as 750 dp.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is asked for, portrait is applied instead.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
