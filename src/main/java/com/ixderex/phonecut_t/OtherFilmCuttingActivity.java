/*
 * Cuts a catalogue film (front, hydrogel or other film) chosen in the catalogue, the history or the
 * collection (extra "MEMBRANE_CUT_DATA"). The screen shows the film's picture, or the user's edited
 * pattern when there is one, its size, the knife force and the material thickness; it opens the
 * pattern editor (ModifyDialog), the hole-site adjustment (behind a password) and saves the film to
 * the collection. Cutting: bt_cut needs a matched machine, a confirm sends "GETVER;" (5 s busy);
 * the "VER:" reply sets the protocol, records the history and asks the server for the cut (1009,
 * one paid cut). On success FilmCutTask builds the job from the film's cut file into file1 and
 * what 9 streams it with OtherFilmSendTask; the machine answers "OK;" or "FAIL;".
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.BusyFlag;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.ModifyDialog;
import app.dialog.PasswordDialog;
import app.link.ConnectionHub;
import app.ui.listener.DismissClickListener;
import app.ui.listener.FilmCutTask;
import app.ui.listener.FilmCuttingInputListener;
import app.ui.listener.OtherFilmCancelListener;
import app.ui.listener.OtherFilmDialogCallback;
import app.ui.listener.OtherFilmDismissListener;
import app.ui.listener.OtherFilmSendTask;
import app.ui.listener.PasswordCheckListener;
import app.ui.listener.OtherFilmForceKeyboardTask;
import app.ui.listener.OtherFilmThicknessKeyboardTask;
import app.ui.listener.ValueInputConfirmListener;
import app.ui.listener.VersionCheckConfirmListener;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.view.DrawSmallPltView;
import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

/**
 * The activity is the click listener for the back, collect, force, thickness, modify, hole-site
 * and cut views. Through CustomAdapt it sets the screen-size adaptation.
 */
public class OtherFilmCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Password of the hole-site adjustment screen.
     */
    public static final String HOLE_SITE_PASSWORD = "7788";

    /**
     * Receives link states, machine replies, the job-ready signal (9) and the server replies
     * (1009, 1020, 1022, 1023).
     */
    public OtherFilmHandler handler;
    public boolean resumed = true;
    public TipHelper tipHelper;
    public ErrorDisplay errorHandler;
    /**
     * Read for the "token" sent with the server request, and written with "now_usable" after each
     * granted cut.
     */
    public PreferenceHelper prefs = new PreferenceHelper();
    public ApiRequests requester = new ApiRequests();
    public BluetoothDisconnectWatcher watcher;
    public BusyFlag versionTimer = new BusyFlag();
    /**
     * The loading dialog shown between the "VER:" reply and the job start; cancelLoading closes
     * it.
     */
    public Dialog loadingDialog;
    /**
     * Thread streaming file1; onDestroy interrupts it.
     */
    public Thread sendThread;
    /**
     * Starts at 0. FilmCutTask.usableCuts refreshes it on each cut tap, and each granted cut
     * lowers it by one.
     */
    public int usableCount = 0;

    public MembraneDataCutInfo membraneData;//膜切割信息
    /**
     * Sizes of the model, from FilmCutTask.sizeOf of the film's X and Y values.
     */
    public double modelWidth;
    public double modelHeight;
    /**
     * Set on every resume from whether an edited pattern is shown; startCutJob uses it to choose
     * the edited copy over the film's file.
     */
    public boolean modified = false;
    // the user's edited copy of the cut file (PltEditActivity), the downloaded file and its URL
    public String modifiedFilePath;
    public String cutFilePath;
    public String fileUrl;
    public String dataDir;
    /**
     * The application context, used for Glide, AppInitializer and the cut job thread.
     */
    public Context appContext;
    public Context context;
    // value of the numeric value dialog (OtherFilmInputListener; cancel resets it to 0)
    public double inputValue = 0.0;
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean editingForce = false;

    public LinearLayout backLayout;
    public TextView titleText;
    public ImageView collectImage;
    public ImageView previewImage;
    public DrawSmallPltView modifiedPreview;
    public TextView widthLabel;
    public TextView heightLabel;
    public EditText inputText;//压力
    public TextView thicknessText;
    public ImageView thicknessAddImage;

    /**
     * The force dialog, also stored in dialog when it opens.
     */
    public InputDialog inputDialog;
    public Dialog dialog;

    @SuppressLint("HandlerLeak")
    public static class OtherFilmHandler extends Handler {
        /**
         * Held weakly, so messages queued after the activity is gone are dropped.
         */
        public WeakReference<OtherFilmCuttingActivity> activityRef;

        public OtherFilmHandler(OtherFilmCuttingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtherFilmCuttingActivity activity = activityRef.get();
            if (activity == null || !activity.resumed) {
                return;
            }
            // Link states 0, 1 and 3 go to showLinkState unchanged.
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6: {
                    String reply = (String) msg.obj;
                    if (reply == null) {
                        break;
                    }
                    // "BREAK;" is turned into message 3 on this same handler, so it shows link
                    // state 3 only while the screen is resumed.
                    if (reply.equals("BREAK;")) {
                        activity.handler.sendEmptyMessage(3);
                    }
                    // Matched with contains, so a version tag anywhere in the reply starts the
                    // server request.
                    if (reply.contains("VER:")) {
                        FilmCutTask.startCut(reply, activity.membraneData, activity.dataDir);
                        activity.loadingDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.show_state35) + "...", true);
                        activity.loadingDialog.show();
                        activity.requester.getMembraneInfo(activity.handler, AppConfig.getInstance().lineType,
                                activity.prefs.getPreference(activity, "token"), activity.membraneData.getModelMemBraneId());
                    }
                    // Runs for every non-null reply, including "VER:" and "BREAK;".
                    FilmCutTask.showCutReply(activity.tipHelper, reply);
                    break;
                }
                case 9: {
                    // By message 9 the job file is ready: the loading dialog is replaced by the
                    // send dialog with its progress bar.
                    activity.cancelLoading();
                    String sendPath = activity.dataDir + "/file1";
                    LoadingDialog sendDialog = FilmCutTask.showSendDialog(activity);
                    activity.sendThread = new Thread(new OtherFilmSendTask(activity, sendPath, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
                    activity.sendThread.start();
                    break;
                }
                // The server's answer to getMembraneInfo.
                case 1009: {
                    String response = (String) msg.obj;
                    if (response == null) {
                        break;
                    }
                    try {
                        JSONObject reply = JSON.parseObject(response);
                        // A missing code, or later a missing is_plt, yields a null Integer whose
                        // unboxing throws; that lands in the catch, which closes the loading
                        // dialog.
                        int code = reply.getInteger("code");
                        if (code != 0) {
                            activity.cancelLoading();
                            activity.errorHandler.showError(code);
                            break;
                        }
                        // A null data leaves the count unchanged and starts no job.
                        String data = reply.getString("data");
                        if (data != null) {
                            // The count drops before the job is built. For example, 5 becomes 4
                            // and "4" is saved as now_usable, even if decoding then fails and only
                            // the loading dialog is closed.
                            activity.usableCount--;
                            activity.prefs.savePreference(activity, "now_usable", String.valueOf(activity.usableCount));
                            // the cut shape always comes from the film's cut file; a coded data
                            // reply must decode before the job is built
                            if (reply.getInteger("is_plt").intValue() == 1 || FilmCutTask.decode(data) != null) {
                                activity.startCutJob();
                            } else {
                                activity.cancelLoading();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.cancelLoading();
                    }
                    break;
                }
                // These codes close the loading dialog and go to showLinkState with the code
                // itself.
                case 1020:
                case 1022:
                case 1023:
                    activity.cancelLoading();
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays hidden on entry, and when it opens the window pans instead of
        // resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        setContentView(R.layout.activity_film_cutting);
        dataDir = getFilesDir().toString();
        appContext = getApplicationContext();
        context = this;
        AppInitializer.getInstance().init(appContext, this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        errorHandler = new ErrorDisplay(this);
        handler = new OtherFilmHandler(this);

        backLayout = findViewById(R.id.layout_back);
        titleText = findViewById(R.id.tv_title);
        collectImage = findViewById(R.id.iv_collect);
        previewImage = findViewById(R.id.iv_preview);
        modifiedPreview = findViewById(R.id.plt_preview);
        widthLabel = findViewById(R.id.tv_width);
        heightLabel = findViewById(R.id.tv_height);
        inputText = findViewById(R.id.ed_force);
        thicknessText = findViewById(R.id.tv_thickness);
        thicknessAddImage = findViewById(R.id.iv_thickness_add);
        // The edited-pattern preview gets an anti-aliased black paint before anything draws into
        // it.
        modifiedPreview.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        modifiedPreview.paint.setColor(Color.BLACK);

        backLayout.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        inputText.setOnClickListener(this);
        thicknessAddImage.setOnClickListener(this);
        findViewById(R.id.bt_modify).setOnClickListener(this);
        findViewById(R.id.bt_hole_site).setOnClickListener(this);
        findViewById(R.id.bt_cut).setOnClickListener(this);

        // The force field starts from FilmCutTask.force(); the thickness view is filled even when
        // no film was passed.
        inputText.setText(FilmCutTask.force());
        refreshView(this);

        // Without extras or a film, the screen stays with no title, size, picture or file paths.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        membraneData = (MembraneDataCutInfo) extras.getSerializable("MEMBRANE_CUT_DATA");
        if (membraneData == null) {
            return;
        }
        titleText.setText(FilmCutTask.title(membraneData));
        FilmCutTask.showSize(membraneData, widthLabel, heightLabel);
        modelWidth = FilmCutTask.sizeOf(membraneData.getModelX(), membraneData);
        modelHeight = FilmCutTask.sizeOf(membraneData.getModelY(), membraneData);
        // Glide is bound to the application context, so the preview load follows the app's
        // lifecycle rather than this activity's.
        Glide.with(appContext).load(membraneData.getModelUrl()).apply(new RequestOptions().placeholder(R.mipmap.no_preview2)).into(previewImage);
        // cutFiles returns the edited-copy path, the downloaded file path and the file URL, at
        // indexes 0, 1 and 2.
        String[] files = FilmCutTask.cutFiles(membraneData, dataDir);
        modifiedFilePath = files[0];
        cutFilePath = files[1];
        fileUrl = files[2];
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Machine replies are routed to this handler only while a Bluetooth or Wi-Fi link is up;
        // otherwise ConnectionHub keeps its current handler.
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            ConnectionHub.getInstance().handler = handler;
        }
        // A watcher is registered only when onStop has cleared the previous one.
        if (watcher == null) {
            watcher = new BluetoothDisconnectWatcher(this, handler);
            watcher.register();
        }
        // Runs on every resume, so returning from the pattern editor shows the new edit.
        showModifiedPattern();
    }

    // An edited copy (saved by PltEditActivity) replaces the picture with its pattern.
    public final void showModifiedPattern() {
        // The return value of showPattern decides whether the picture or the drawn pattern is
        // shown, and which file the cut uses.
        modified = FilmCutTask.showPattern(modifiedFilePath, previewImage, modifiedPreview, tipHelper);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering and nulling the watcher makes the next onResume register a fresh one.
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
        // Closes any loading dialog, drops queued messages and interrupts the send thread so
        // nothing reaches the destroyed activity.
        cancelLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

    public final void cancelLoading() {
        // Does nothing when no dialog was created or it is no longer showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    // The server granted the cut: build the job from the edited copy, else the film's file.
    public final void startCutJob() {
        // When modified is set but modifiedFilePath is null, or when the film has no cut file, the
        // cut stops here and the loading dialog closes.
        String path = modified ? modifiedFilePath : cutFilePath;
        if (path == null) {
            cancelLoading();
            return;
        }
        // The job is built on its own thread from the chosen file into file1, with fileUrl and the
        // film's name passed along.
        new Thread(new FilmCutTask(appContext, handler, path, fileUrl, membraneData.getMembraneName(), dataDir + "/file1")).start();
    }

    public void hideSoftInput() {
        tipHelper.hideKeyboard();
    }

    public void setBusy(boolean busy) {
        // Only sets editingForce; nothing else is changed.
        editingForce = busy;
    }

    /**
     * Shows the material thicknesses and saves them to files/material_thickness, one per line.
     */
    public static void refreshView(OtherFilmCuttingActivity activity) {
        FilmCutTask.showThickness(activity.thicknessText, activity.tipHelper, activity.dataDir);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.bt_cut) {
            // Without a ready machine nothing happens here. Otherwise the usable count is
            // refreshed before the confirm dialog opens.
            if (tipHelper.machineReady()) {
                usableCount = FilmCutTask.usableCuts(this, prefs, tipHelper, usableCount);
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.title = getString(R.string.tip);
                confirmDialog.message = getString(R.string.cut_confirm_tip);
                // The confirm goes to VersionCheckConfirmListener, which starts the version check.
                confirmDialog.listener = new VersionCheckConfirmListener(this, confirmDialog);
                confirmDialog.show();
            }
        } else if (id == R.id.ed_force) {
            InputDialog forceDialog = new InputDialog(this);
            forceDialog.titleText.setText(getString(R.string.label_force));
            // The dialog opens with the current force text, and editingForce is raised before it
            // shows.
            forceDialog.editText.setText(inputText.getText().toString());
            forceDialog.confirmButton.setOnClickListener(new FilmCuttingInputListener(this, forceDialog.editText));
            forceDialog.cancelButton.setOnClickListener(new OtherFilmDismissListener(this));
            inputDialog = forceDialog;
            dialog = forceDialog;
            setBusy(true);
            forceDialog.show();
            // The keyboard task is posted 200 ms after show() through the handler; onDestroy
            // removes it if the screen closes first.
            handler.postDelayed(new OtherFilmForceKeyboardTask(this, forceDialog.editText), 200);
        } else if (id == R.id.iv_thickness_add) {
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.label_thickness));
            // ValueInputConfirmListener takes the typed thickness; OtherFilmCancelListener handles
            // cancel.
            thicknessDialog.confirmButton.setOnClickListener(new ValueInputConfirmListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new OtherFilmCancelListener(this, thicknessDialog));
            thicknessDialog.show();
            handler.postDelayed(new OtherFilmThicknessKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_modify) {
            ModifyDialog modifyDialog = new ModifyDialog(this);
            // ModifyDialog reports the user's choice to OtherFilmDialogCallback.
            modifyDialog.listener = new OtherFilmDialogCallback(this, modifyDialog);
            modifyDialog.show();
        } else if (id == R.id.bt_hole_site) {
            PasswordDialog passwordDialog = new PasswordDialog(this);
            passwordDialog.titleText.setText(getString(R.string.enter_password));
            // PasswordCheckListener compares the typed text with HOLE_SITE_PASSWORD.
            passwordDialog.confirmButton.setOnClickListener(new PasswordCheckListener(this, passwordDialog, passwordDialog.editText, HOLE_SITE_PASSWORD));
            passwordDialog.cancelButton.setOnClickListener(new DismissClickListener(this, passwordDialog));
            passwordDialog.show();
        } else if (id == R.id.iv_collect) {
            // Adds the current film to the collection; membraneData is null when the screen
            // started without one.
            FilmCutTask.addToCollection(this, membraneData);
        }
    }

}
