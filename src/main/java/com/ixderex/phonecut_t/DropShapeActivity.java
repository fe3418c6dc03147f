/*
 * Water-drop notch screen cut. The user types the screen height H1, width W1 and corner radius R,
 * the notch height H2 and width W2 and the notch's bottom and top radii, in mm; the watchers update
 * the labels and show custom_tip2 when the sizes conflict. Cut checks the same rules, builds the
 * outline with PlotPath, writes it to files/file1 and DropShapeSendTask streams it to the machine with
 * the send dialog. The header opens the saved shapes (custom_name, type 6) and saves the current one
 * under a name; the force row sends "THCF<v>;", the thickness row adds a material thickness.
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
import app.config.PlotPath;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.PasswordDialog;
import app.ui.listener.DropShapeThicknessCancelListener;
import app.ui.listener.DismissListener;
import app.ui.listener.DropShapeConfirmListener;
import app.ui.listener.DropShapeDismissListener;
import app.ui.listener.DropShapeHeightWatcher;
import app.ui.listener.DropShapeInputConfirmListener;
import app.ui.listener.DropShapeInputListener;
import app.ui.listener.DropShapeKeyboardTask;
import app.ui.listener.DropShapeTextWatcher;
import app.ui.listener.DropShapeTopRadiusWatcher;
import app.ui.listener.DropShapeSendTask;
import app.ui.listener.HeightTextWatcher;
import app.ui.listener.NoOpDialogClickListener;
import app.ui.listener.PresetSelectListener;
import app.ui.listener.RadiusTextWatcher;
import app.ui.listener.SaveShapeClickListener;
import app.ui.listener.ShapeCutHelper;
import app.ui.listener.W1TextWatcher;
import app.ui.listener.WidthTextWatcher;
import app.util.DateUtils;

import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for the back, presets, save, force, add-thickness and cut
 * views. Through CustomAdapt it sets the screen-size adaptation.
 */
public class DropShapeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public LinearLayout backLayout;
    public LinearLayout defaultLayout;
    public LinearLayout saveLayout;
    public ImageView shapeImage;
    public EditText heightInput;
    public EditText widthInput;
    public EditText radiusInput;
    public EditText notchHeightInput;
    public EditText notchWidthInput;
    public EditText btmRadiusInput;
    public EditText topRadiusInput;
    public TextView heightLabel;
    public TextView widthLabel;
    public TextView radiusLabel;
    public TextView notchHeightLabel;
    public TextView notchWidthLabel;
    public TextView btmRadiusLabel;
    public TextView topRadiusLabel;
    // cutting force; a tap opens the force InputDialog
    public EditText valueText;
    /**
     * Backed by AppConfig's material thickness list, so thicknessAdded can refresh and select the
     * new entry after the list grows.
     */
    public Spinner thicknessSpinner;
    public ArrayAdapter<String> thicknessAdapter;
    public Button addThicknessButton;
    public Button cutButton;

    // size texts as typed (mm), kept by the watchers and the presets
    public String heightText;
    public String widthText;
    public String radiusText;
    public String notchHeightText;
    public String notchWidthText;
    public String bottomRadiusText;
    public String topRadiusText;
    // saved drop screens (type 6 records of customNameList), listed by the presets dialog
    public List<String> presets = new ArrayList<>();
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean sendEnabled;

    /**
     * The force dialog is kept in this field, while the thickness dialog is local to its click
     * branch.
     */
    public InputDialog inputDialog;
    public PasswordDialog saveDialog;
    public TipHelper tipHelper;
    public PreferenceHelper prefs;
    /**
     * The app's private files directory; the cut job is written to file1 in it, and clearPresets
     * passes it along when rewriting the saved names.
     */
    public String dataDir;
    /**
     * Thread of the current DropShapeSendTask; each cut tap starts a new one.
     */
    public Thread worker;
    /**
     * The SELECD_TYPE extra, 0 when the intent has no extras.
     */
    public int selectedType;

    public DropShapeHandler handler;
    public BluetoothDisconnectWatcher watcher;
    /**
     * False from onStop until the next onResume; DropShapeHandler ignores every message while it
     * is false.
     */
    public boolean resumed = true;

    @SuppressLint("HandlerLeak")
    public static class DropShapeHandler extends Handler {
        /**
         * Held weakly, so a message queued after the activity is gone finds null and is dropped.
         */
        public WeakReference<DropShapeActivity> activityRef;

        public DropShapeHandler(DropShapeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DropShapeActivity activity = activityRef.get();
            if (activity == null || !activity.resumed) {
                return;
            }
            // Every accepted message goes to ShapeCutHelper.handleLinkMessage; this handler keeps
            // no codes of its own.
            ShapeCutHelper.handleLinkMessage(activity, activity.tipHelper, msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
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
        setContentView(R.layout.activity_drop_shape);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        tipHelper = new TipHelper(this);
        prefs = new PreferenceHelper();
        handler = new DropShapeHandler(this);
        dataDir = getFilesDir().toString();

        backLayout = findViewById(R.id.layout_back);
        defaultLayout = findViewById(R.id.layout_default);
        saveLayout = findViewById(R.id.layout_save);
        shapeImage = findViewById(R.id.iv_shape);
        heightInput = findViewById(R.id.et_height);
        widthInput = findViewById(R.id.et_width);
        radiusInput = findViewById(R.id.et_radius);
        notchHeightInput = findViewById(R.id.et_notch_height);
        notchWidthInput = findViewById(R.id.et_notch_width);
        btmRadiusInput = findViewById(R.id.et_bottom_radius);
        topRadiusInput = findViewById(R.id.et_top_radius);
        heightLabel = findViewById(R.id.tv_height);
        widthLabel = findViewById(R.id.tv_width);
        radiusLabel = findViewById(R.id.tv_radius);
        notchHeightLabel = findViewById(R.id.tv_notch_height);
        notchWidthLabel = findViewById(R.id.tv_notch_width);
        btmRadiusLabel = findViewById(R.id.tv_bottom_radius);
        topRadiusLabel = findViewById(R.id.tv_top_radius);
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
        // Each of the seven size fields has its own watcher. These watchers, and the presets, fill
        // the size text fields that cut() reads, rather than cut() reading the inputs directly.
        heightInput.addTextChangedListener(new DropShapeHeightWatcher(this));
        widthInput.addTextChangedListener(new W1TextWatcher(this));
        radiusInput.addTextChangedListener(new RadiusTextWatcher(this));
        notchHeightInput.addTextChangedListener(new HeightTextWatcher(this));
        notchWidthInput.addTextChangedListener(new WidthTextWatcher(this));
        btmRadiusInput.addTextChangedListener(new DropShapeTextWatcher(this));
        topRadiusInput.addTextChangedListener(new DropShapeTopRadiusWatcher(this));

        // The force field starts from AppConfig's stored force value.
        valueText.setText(AppConfig.getInstance().aForce);
        thicknessAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppConfig.getInstance().materialThicknessList);
        thicknessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessSpinner.setAdapter(thicknessAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when SELECD_TYPE is absent, so only an explicit 100 turns the
            // diagram.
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
            // Only records of type 6 are listed. An empty result shows no_record instead of an
            // empty dialog.
            List<String> names = ShapeCutHelper.loadPresets(presets, 6);
            if (names.size() > 0) {
                // The dialog's negative button is the clear action (DropShapeConfirmListener), and
                // its positive button is a no-op cancel.
                new AlertDialog.Builder(this).setTitle(getString(R.string.shape_presets))
                        .setItems(names.toArray(new String[0]), new PresetSelectListener(this))
                        .setNegativeButton(getString(R.string.clear_record), new DropShapeConfirmListener(this))
                        .setPositiveButton(getString(R.string.cancel), new NoOpDialogClickListener(this)).show();
            } else {
                tipHelper.showToast(getString(R.string.no_record));
            }
        } else if (id == R.id.layout_save) {
            saveDialog = new PasswordDialog(this);
            saveDialog.titleText.setText(getString(R.string.input_name_tip));
            // The typed name goes to SaveShapeClickListener; cancel goes to
            // DropShapeDismissListener.
            saveDialog.confirmButton.setOnClickListener(new SaveShapeClickListener(this, saveDialog.editText));
            saveDialog.cancelButton.setOnClickListener(new DropShapeDismissListener(this));
            saveDialog.show();
        } else if (id == R.id.et_force) {
            // sendEnabled is raised before the dialog is shown, so its confirm is already in
            // force-sending mode.
            sendEnabled = true;
            inputDialog = new InputDialog(this);
            inputDialog.titleText.setText(getString(R.string.label_force));
            inputDialog.confirmButton.setOnClickListener(new DropShapeInputListener(this, inputDialog.editText));
            inputDialog.cancelButton.setOnClickListener(new DismissListener(this));
            inputDialog.show();
            // The keyboard task is posted 200 ms after show() through the activity handler;
            // onDestroy removes it if the screen closes first.
            handler.postDelayed(new DropShapeKeyboardTask(this, inputDialog.editText), 200);
        } else if (id == R.id.bt_add_thickness) {
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.material_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new DropShapeInputConfirmListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new DropShapeThicknessCancelListener(this, thicknessDialog));
            thicknessDialog.show();
            // Same 200 ms delayed keyboard task as the force dialog, aimed at the thickness
            // dialog's field.
            handler.postDelayed(new DropShapeKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_cut) {
            cut();
        }
    }

    public void cut() {
        // All seven sizes must be present. The first null or empty text stops the cut with
        // tip_input_empty, before any parsing.
        String[] sizes = {heightText, widthText, radiusText, notchHeightText, notchWidthText, bottomRadiusText, topRadiusText};
        for (String size : sizes) {
            if (size == null || size.length() == 0) {
                tipHelper.showToast(getString(R.string.tip_input_empty));
                return;
            }
        }
        String command;
        try {
            // Notch width and height are parsed only inside the PlotPath call below, but a bad
            // value there is caught the same way.
            double h = Double.parseDouble(heightText);
            double w = Double.parseDouble(widthText);
            double r = Double.parseDouble(radiusText);
            double botR = Double.parseDouble(bottomRadiusText);
            double topR = Double.parseDouble(topRadiusText);
            // the size rules of DropShapeHeightWatcher, RadiusTextWatcher and W1TextWatcher
            if (h - botR - topR < -1 || h < 2 * r || w < 2 * r) {
                tipHelper.showToast(getString(R.string.custom_tip2));
                return;
            }
            // Screen outline W x H with corner radius R and a notch W2 wide, H2 deep, centred on the top edge.
            command = new PlotPath(r, botR, topR, w, h, Double.parseDouble(notchWidthText), Double.parseDouble(notchHeightText)).buildPath();
        } catch (NumberFormatException e) {
            // A value that is not a number gets the same custom_tip2 toast as a size conflict.
            tipHelper.showToast(getString(R.string.custom_tip2));
            return;
        }
        String path = dataDir + "/file1";
        // prepareSend writes the command to the path and returns the progress dialog, or null when
        // the send cannot go ahead, in which case the cut stops here.
        LoadingDialog sendDialog = ShapeCutHelper.prepareSend(this, tipHelper, prefs, path, command);
        if (sendDialog == null) {
            return;
        }
        // The send task gets the dialog's roundProgressBar2 so it can report progress while
        // streaming file1.
        worker = new Thread(new DropShapeSendTask(this, path, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
        worker.start();
    }

    /**
     * Called by the force dialog's confirm once the value is handled; false ends the force entry.
     */
    public void finishInput(boolean sending) {
        // Called with false once the force value is handled, which ends force-sending mode until
        // the force field is tapped again.
        sendEnabled = sending;
    }

    /**
     * "Clear" of the presets dialog: drops the saved drop screens and rewrites custom_name.
     */
    public static void clearPresets(DropShapeActivity activity) {
        // Type 6 limits the clearing to drop-screen records.
        ShapeCutHelper.clearPresets(activity.presets, 6, activity.dataDir, activity.tipHelper);
    }

    /**
     * A thickness was added to the list: show it, select it and rewrite material_thickness.
     */
    public static void thicknessAdded(DropShapeActivity activity) {
        ShapeCutHelper.thicknessAdded(activity.thicknessAdapter, activity.thicknessSpinner, activity.dataDir);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set before the link watcher is attached, so its first messages are accepted.
        // The watcher is attached only when onStop has cleared it.
        resumed = true;
        if (watcher == null) {
            watcher = ShapeCutHelper.attachLink(this, handler);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering and nulling the watcher makes the next onResume attach a fresh one.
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
        // Drops queued link messages and the pending keyboard tasks.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
