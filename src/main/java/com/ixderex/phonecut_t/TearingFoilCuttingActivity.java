/*
 * Cuts a tear-off (peel) film: a catalogue film with a pull tab, opened for cut mode 3 from the
 * catalogue, the history or the collection's C tab (extra "MEMBRANE_CUT_DATA"). Same screen and
 * cut flow as OtherFilmCuttingActivity: picture or edited pattern, size, force, thickness, the
 * pattern editor, the hole-site adjustment and the collection; bt_cut asks for "GETVER;", the
 * "VER:" reply records the history and asks the server for the cut (1009), FilmCutTask builds the
 * job into file1 and what 9 streams it with TearingFoilSendTask; the machine answers "OK;" or "FAIL;".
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
import app.ui.listener.DialogDismissListener;
import app.ui.listener.FilmCutTask;
import app.ui.listener.TearingFoilInputListener;
import app.ui.listener.DialogDismissAndNotifyListener;
import app.ui.listener.CutDataDialogListener;
import app.ui.listener.FoilDialogDismissListener;
import app.ui.listener.TearingFoilSendTask;
import app.ui.listener.HoleSitePasswordListener;
import app.ui.listener.TearingFoilForceKeyboardTask;
import app.ui.listener.TearingFoilKeyboardTask;
import app.ui.listener.ThicknessInputListener;
import app.ui.listener.VersionCheckCallback;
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
 * Keeps the cut's state on the activity so the listeners and tasks built in onClick and in the
 * handler can read and change it. That state is the chosen film, which file to cut, the usable-cut
 * count, and the open dialogs and threads.
 */
public class TearingFoilCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Handed to ConnectionHub, the disconnect watcher, the membrane info request and FilmCutTask,
     * so each of them can post to this one queue.
     */
    public TearingFoilHandler handler;
    /**
     * Set in onResume and cleared in onStop and onDestroy; while it is false, the handler ignores
     * every message.
     */
    public boolean resumed = true;
    public TipHelper tipHelper;
    public ErrorDisplay errorHandler;
    public PreferenceHelper prefs = new PreferenceHelper();
    public ApiRequests requester = new ApiRequests();
    public BluetoothDisconnectWatcher watcher;
    public BusyFlag timeoutTimer = new BusyFlag();
    /**
     * Created when the VER reply starts the server request. cancelLoading closes it on server
     * errors, on message 9, on a failed reply and on destroy.
     */
    public Dialog loadingDialog;
    /**
     * The send thread started under message 9; onDestroy interrupts it and clears the field.
     */
    public Thread thread;
    /**
     * Refreshed by FilmCutTask.usableCuts when Cut is pressed, then lowered by one for each
     * granted cut and saved as now_usable. For example, 5 becomes 4 and "4" is stored.
     */
    public int usableCount = 0;

    public MembraneDataCutInfo cutData;//膜切割信息
    /**
     * Computed in onCreate by FilmCutTask.sizeOf from getModelX and getModelY. Both stay 0 when
     * the screen opens without a film.
     */
    public double modelWidth;
    public double modelHeight;
    /**
     * Set on every resume by showModifiedPattern; when true, startCutJob cuts the edited copy
     * instead of the downloaded file.
     */
    public boolean isModified = false;
    // the user's edited copy of the cut file (PltEditActivity), the downloaded file and its URL
    public String currentFilePath;
    public String cutFilePath;
    public String fileUrl;
    /**
     * The files directory as text. The job file is workDir + "/file1" in both startCutJob and
     * message 9, so the built job and the streamed file are the same.
     */
    public String workDir;
    public Context context;
    // value of the numeric value dialog (ParseCutValueClickListener; cancel resets it to 0)
    public double cutValue = 0.0;
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean isSending = false;

    public LinearLayout backLayout;
    public TextView titleText;
    public ImageView collectImage;
    public ImageView previewImage;
    public DrawSmallPltView loadingView;
    public TextView widthText;
    public TextView heightText;
    public EditText valueText;//压力
    public TextView thicknessText;
    public ImageView thicknessAddImage;

    // force dialog; the value dialog (ParseCutValueClickListener) is inputDialog
    public Dialog dialog;
    public InputDialog inputDialog;

    @SuppressLint("HandlerLeak")
    public static class TearingFoilHandler extends Handler {
        public WeakReference<TearingFoilCuttingActivity> activityRef;

        public TearingFoilHandler(TearingFoilCuttingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TearingFoilCuttingActivity activity = activityRef.get();
            // Messages after onStop or for a collected activity are dropped, so no dialogs or
            // views are touched off screen.
            if (activity == null || !activity.resumed) {
                return;
            }
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                    // Link states 0, 1 and 3 are passed to TipHelper with the message code
                    // unchanged.
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6: {
                    String reply = (String) msg.obj;
                    if (reply == null) {
                        break;
                    }
                    if (reply.equals("BREAK;")) {
                        // BREAK; is turned into message 3, so the drop is shown through the same
                        // link-state path as the other states.
                        activity.handler.sendEmptyMessage(3);
                    }
                    if (reply.contains("VER:")) {
                        // A VER reply starts the server step. FilmCutTask.startCut gets the reply
                        // with the film and directory, then the loading dialog opens and the
                        // membrane info request goes out with the line type, the saved token and
                        // the film id.
                        FilmCutTask.startCut(reply, activity.cutData, activity.workDir);
                        activity.loadingDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.show_state35) + "...", true);
                        activity.loadingDialog.show();
                        activity.requester.getMembraneInfo(activity.handler, AppConfig.getInstance().lineType,
                                activity.prefs.getPreference(activity, "token"), activity.cutData.getModelMemBraneId());
                    }
                    // Called for every non-null reply string after the checks above, so a VER or
                    // BREAK reply reaches it too.
                    FilmCutTask.showCutReply(activity.tipHelper, reply);
                    break;
                }
                case 9: {
                    // The server loading dialog closes before the send dialog opens, and the
                    // stream of file1 runs on its own thread, reporting into that dialog's
                    // progress bar.
                    activity.cancelLoading();
                    String sendPath = activity.workDir + "/file1";
                    LoadingDialog sendDialog = FilmCutTask.showSendDialog(activity);
                    activity.thread = new Thread(new TearingFoilSendTask(activity, sendPath, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
                    activity.thread.start();
                    break;
                }
                case 1009: {
                    String response = (String) msg.obj;
                    if (response == null) {
                        break;
                    }
                    try {
                        JSONObject reply = JSON.parseObject(response);
                        // getInteger returns a boxed value, so a missing code throws a
                        // NullPointerException on unboxing, and the catch below closes the loading
                        // dialog.
                        int code = reply.getInteger("code");
                        // A non-zero code closes the loading dialog and hands the code to
                        // ErrorDisplay, and no cut is counted.
                        if (code != 0) {
                            activity.cancelLoading();
                            activity.errorHandler.showError(code);
                            break;
                        }
                        String data = reply.getString("data");
                        if (data != null) {
                            // The cut is counted as soon as data is present, before the decode
                            // check, so the saved count drops even when the job is not built.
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
                // These codes close the loading dialog and pass the code to TipHelper in the same
                // way as the link states.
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
        // ADJUST_PAN shifts the window rather than resizing the layout when the keyboard opens.
        // ALWAYS_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // A missing holder or state -1 closes all tracked activities and restarts through
        // SplashActivity. The rest of onCreate still runs, because finish only schedules the
        // close.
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
        // Set before refresh and cutFiles, which both build on it.
        workDir = getFilesDir().toString();
        context = this;
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        errorHandler = new ErrorDisplay(this);
        handler = new TearingFoilHandler(this);

        backLayout = findViewById(R.id.layout_back);
        titleText = findViewById(R.id.tv_title);
        collectImage = findViewById(R.id.iv_collect);
        previewImage = findViewById(R.id.iv_preview);
        loadingView = findViewById(R.id.plt_preview);
        widthText = findViewById(R.id.tv_width);
        heightText = findViewById(R.id.tv_height);
        valueText = findViewById(R.id.ed_force);
        thicknessText = findViewById(R.id.tv_thickness);
        thicknessAddImage = findViewById(R.id.iv_thickness_add);
        // The pattern preview gets a black anti-aliased paint before showModifiedPattern can draw
        // into it on resume.
        loadingView.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingView.paint.setColor(Color.BLACK);

        backLayout.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        valueText.setOnClickListener(this);
        thicknessAddImage.setOnClickListener(this);
        findViewById(R.id.bt_modify).setOnClickListener(this);
        findViewById(R.id.bt_hole_site).setOnClickListener(this);
        findViewById(R.id.bt_cut).setOnClickListener(this);

        // Force and thickness are shown even when no film was passed, because the extras checks
        // come later.
        valueText.setText(FilmCutTask.force());
        refresh(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // Without extras or a MembraneDataCutInfo, the method stops here and leaves cutData, the
        // sizes and the file paths unset.
        cutData = (MembraneDataCutInfo) extras.getSerializable("MEMBRANE_CUT_DATA");
        if (cutData == null) {
            return;
        }
        titleText.setText(FilmCutTask.title(cutData));
        FilmCutTask.showSize(cutData, widthText, heightText);
        modelWidth = FilmCutTask.sizeOf(cutData.getModelX(), cutData);
        modelHeight = FilmCutTask.sizeOf(cutData.getModelY(), cutData);
        Glide.with(getApplicationContext()).load(cutData.getModelUrl()).apply(new RequestOptions().placeholder(R.mipmap.no_preview2)).into(previewImage);
        // startCutJob picks between files[0] and files[1] and hands files[2] to FilmCutTask in
        // either case.
        String[] files = FilmCutTask.cutFiles(cutData, workDir);
        currentFilePath = files[0];
        cutFilePath = files[1];
        fileUrl = files[2];
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            // Without a flagged link, ConnectionHub.handler is left as it was and this screen
            // receives no replies.
            ConnectionHub.getInstance().handler = handler;
        }
        if (watcher == null) {
            watcher = new BluetoothDisconnectWatcher(this, handler);
            watcher.register();
        }
        // Runs on every resume, so returning from the pattern editor updates both the preview and
        // isModified.
        showModifiedPattern();
    }

    // An edited copy (saved by PltEditActivity) replaces the picture with its pattern.
    public final void showModifiedPattern() {
        isModified = FilmCutTask.showPattern(currentFilePath, previewImage, loadingView, tipHelper);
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
        // The loading dialog is closed before the window goes; then queued messages are cleared
        // and the send thread is interrupted.
        cancelLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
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
        // The argument is ignored, so the screen stays in portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // AndroidAutoSize design size of 750 dp, measured on the screen height because
        // isBaseOnWidth returns false.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    public final void cancelLoading() {
        // Does nothing when no dialog was made or it is already closed, so every error path can
        // call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    // The server granted the cut: build the job from the edited copy, else the film's file.
    public final void startCutJob() {
        // After an edit, isModified is true and currentFilePath is cut; otherwise cutFilePath is.
        // A null path closes the loading dialog and builds nothing.
        String path = isModified ? currentFilePath : cutFilePath;
        if (path == null) {
            cancelLoading();
            return;
        }
        // The job is built off the UI thread into workDir/file1, the same path message 9 streams,
        // and FilmCutTask is given the handler.
        new Thread(new FilmCutTask(getApplicationContext(), handler, path, fileUrl, cutData.getMembraneName(), workDir + "/file1")).start();
    }

    public void hideKeyboard() {
        tipHelper.hideKeyboard();
    }

    public void finishInput(boolean sending) {
        // Lets the dialog listeners, which hold the activity, set or clear the flag that onClick
        // sets when the force dialog opens.
        isSending = sending;
    }

    /**
     * Shows the material thicknesses and saves them to files/material_thickness, one per line.
     */
    public static void refresh(TearingFoilCuttingActivity activity) {
        // Needs workDir, thicknessText and tipHelper, which is why onCreate calls it only after
        // setting them.
        FilmCutTask.showThickness(activity.thicknessText, activity.tipHelper, activity.workDir);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.bt_cut) {
            // Nothing happens unless TipHelper reports the machine ready. The usable count is
            // refreshed before the confirmation, whose callback starts the version check.
            if (tipHelper.machineReady()) {
                usableCount = FilmCutTask.usableCuts(this, prefs, tipHelper, usableCount);
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.title = getString(R.string.tip);
                confirmDialog.message = getString(R.string.cut_confirm_tip);
                confirmDialog.listener = new VersionCheckCallback(this, confirmDialog);
                confirmDialog.show();
            }
        } else if (id == R.id.ed_force) {
            InputDialog forceDialog = new InputDialog(this);
            forceDialog.titleText.setText(getString(R.string.label_force));
            forceDialog.editText.setText(valueText.getText().toString());
            forceDialog.confirmButton.setOnClickListener(new TearingFoilInputListener(this, forceDialog.editText));
            forceDialog.cancelButton.setOnClickListener(new FoilDialogDismissListener(this));
            dialog = forceDialog;
            // The dialog is kept in a field and isSending is set before it is shown, so its
            // listeners see the force dialog as open.
            isSending = true;
            forceDialog.show();
            // The 200 ms delay lets the dialog's field attach to the window before the keyboard
            // task runs on it.
            handler.postDelayed(new TearingFoilForceKeyboardTask(this, forceDialog.editText), 200);
        } else if (id == R.id.iv_thickness_add) {
            InputDialog thicknessDialog = new InputDialog(this);
            thicknessDialog.titleText.setText(getString(R.string.label_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new ThicknessInputListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new DialogDismissAndNotifyListener(this, thicknessDialog));
            thicknessDialog.show();
            // Same 200 ms wait as the force dialog; the thickness confirm gets the dialog itself
            // so its listener can close it.
            handler.postDelayed(new TearingFoilKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_modify) {
            ModifyDialog modifyDialog = new ModifyDialog(this);
            modifyDialog.listener = new CutDataDialogListener(this, modifyDialog);
            modifyDialog.show();
        } else if (id == R.id.bt_hole_site) {
            PasswordDialog passwordDialog = new PasswordDialog(this);
            passwordDialog.titleText.setText(getString(R.string.enter_password));
            // The listener compares the entered text with the hole-site password that
            // OtherFilmCuttingActivity defines, so both screens use one value.
            passwordDialog.confirmButton.setOnClickListener(new HoleSitePasswordListener(this, passwordDialog, passwordDialog.editText, OtherFilmCuttingActivity.HOLE_SITE_PASSWORD));
            passwordDialog.cancelButton.setOnClickListener(new DialogDismissListener(this, passwordDialog));
            passwordDialog.show();
        } else if (id == R.id.iv_collect) {
            // cutData is null here when the screen opened without a film.
            FilmCutTask.addToCollection(this, cutData);
        }
    }

}
