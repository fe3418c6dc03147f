/*
 * Cuts a back (rear-cover) film: a catalogue film of cut mode 2 for phones (100) or precise back
 * films (114), from the catalogue, the history or the collection's B tab (extra
 * "MEMBRANE_CUT_DATA"). It shows the film's picture, size, knife force and material thickness, and
 * opens the back-film tools with the same film: MoveBackFilmActivity (place it on a sheet) and
 * CustomBackFilmActivity (add text or pictures). Cutting follows MoveBackFilmActivity: bt_cut needs
 * a matched machine and sends "GETVER;" (5 s busy); the "VER:" reply records the history and asks
 * the server for the cut (1009); FilmCutTask builds the job into file1 (the copy saved by the
 * back-film tools when there is one) and what 9 streams it with FileTransferTask.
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
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.link.ConnectionHub;
import app.ui.listener.PrinterKindListener;
import app.ui.listener.FilmCutTask;
import app.ui.listener.ConfirmInputClickListener;
import app.ui.listener.BackFilmDismissListener;
import app.ui.listener.BackFilmForceDismissListener;
import app.ui.listener.FileTransferTask;
import app.ui.listener.BackFilmKeyboardTask;
import app.ui.listener.BackFilmInputClickListener;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.view.RoundProgressBar;

import me.jessyan.autosize.internal.CustomAdapt;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Through CustomAdapt, AutoSize scales this screen from a design height of 750 dp, as set by
 * getSizeInDp and isBaseOnWidth.
 */
public class BackFilmCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Receives link states, machine replies and server replies; it becomes ConnectionHub's handler
     * in onResume, but only while Bluetooth or Wi-Fi is connected.
     */
    public BackFilmHandler handler;
    /**
     * Cleared in onStop and onDestroy and set again in onResume; while it is false the handler
     * drops every message, so replies that arrive in the background are lost.
     */
    public boolean resumed = true;
    public TipHelper tipHelper;
    public ErrorDisplay errorHandler;
    public PreferenceHelper prefs = new PreferenceHelper();
    public ApiRequests requester = new ApiRequests();
    public BluetoothDisconnectWatcher watcher;
    /**
     * Marked busy for 5 s after each GETVER; a cut tap within that window only shows a toast.
     */
    public BusyFlag timer = new BusyFlag();
    public Dialog loadingDialog;
    /**
     * The file transfer thread started by message 9, kept here so onDestroy can interrupt it.
     */
    public Thread thread;
    /**
     * Refreshed by FilmCutTask.usableCuts on each cut tap, and lowered by one and saved as
     * now_usable when the server grants a cut.
     */
    public int usableCount = 0;

    /**
     * Set only from the intent in onCreate; without the extra it stays null, and the title, size,
     * preview and file paths stay unset.
     */
    public MembraneDataCutInfo cutInfo;//膜切割信息
    // the copy saved by the back-film tools, the downloaded file and its URL
    public String modifiedFilePath;
    public String cutFilePath;
    public String fileUrl;
    /**
     * The app's internal files directory, which holds file1 (the built job sent by message 9) and
     * the thickness list.
     */
    public String filesDir;
    public Context context;
    // set while the force dialog is open: its confirm sends "THCF<v>;"
    public boolean modeEnabled = false;

    public LinearLayout backLayout;
    public TextView titleText;
    public ImageView collectImage;
    public ImageView previewImage;
    public TextView widthLabel;
    public TextView heightLabel;
    /**
     * Filled from FilmCutTask.force() in onCreate; a tap opens the force dialog prefilled with its
     * text.
     */
    public EditText codeText;//压力
    public TextView thicknessText;
    public ImageView thicknessAddImage;

    public Dialog dialog;
    // run when the force dialog is cancelled (BackFilmForceDismissListener)
    public ConfirmAction confirmAction;

    /**
     * Has a single method, so onClick can assign it a lambda that clears modeEnabled.
     */
    public interface ConfirmAction {
        void perform();
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a closed activity in memory.
     */
    @SuppressLint("HandlerLeak")
    public static class BackFilmHandler extends Handler {
        public WeakReference<BackFilmCuttingActivity> activityRef;

        public BackFilmHandler(BackFilmCuttingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackFilmCuttingActivity activity = activityRef.get();
            // A collected or stopped activity ignores the message instead of touching its views.
            if (activity == null || !activity.resumed) {
                return;
            }
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                    // These link-state codes go to tipHelper unchanged.
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6: {
                    String reply = (String) msg.obj;
                    if (reply == null) {
                        break;
                    }
                    if (reply.equals("BREAK;")) {
                        // BREAK; is re-sent as message 3 so it is shown like that link state;
                        // there is no break here, so the checks below still run.
                        activity.handler.sendEmptyMessage(3);
                    }
                    if (reply.contains("VER:")) {
                        // A VER: reply starts the cut: FilmCutTask gets the reply, the film and
                        // the directory, a loading dialog opens, and the server is asked for the
                        // cut with the line type, the stored token and the membrane id.
                        FilmCutTask.startCut(reply, activity.cutInfo, activity.filesDir);
                        activity.loadingDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.show_state35) + "...", true);
                        activity.loadingDialog.show();
                        activity.requester.getMembraneInfo(activity.handler, AppConfig.getInstance().lineType,
                                activity.prefs.getPreference(activity, "token"), activity.cutInfo.getModelMemBraneId());
                    }
                    // Every non-null reply, BREAK; and VER: included, is also shown through
                    // showCutReply.
                    FilmCutTask.showCutReply(activity.tipHelper, reply);
                    break;
                }
                case 9: {
                    // The job in file1 is ready, so the loading dialog gives way to a send dialog
                    // whose round progress bar is handed to FileTransferTask.
                    activity.cancelLoading();
                    String sendPath = activity.filesDir + "/file1";
                    LoadingDialog sendDialog = FilmCutTask.showSendDialog(activity);
                    activity.thread = new Thread(new FileTransferTask(activity, sendPath, (RoundProgressBar) sendDialog.findViewById(R.id.roundProgressBar2), sendDialog));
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
                        int code = reply.getInteger("code");
                        // A non-zero code closes the loading dialog and shows the matching error
                        // instead of cutting.
                        if (code != 0) {
                            activity.cancelLoading();
                            activity.errorHandler.showError(code);
                            break;
                        }
                        String data = reply.getString("data");
                        if (data != null) {
                            // The count is lowered and saved before is_plt is read, so it stays
                            // lowered whether or not the job starts; with 3 usable cuts,
                            // now_usable becomes 2.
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
                        // Bad JSON, or a missing code or is_plt whose null getInteger result
                        // cannot be unboxed, ends here and closes the loading dialog.
                        e.printStackTrace();
                        activity.cancelLoading();
                    }
                    break;
                }
                case 1020:
                case 1022:
                case 1023:
                    // These codes end the wait: the loading dialog closes and the code is shown as
                    // a link state.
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        // A missing app holder or state -1 routes through SplashActivity; finish() only schedules
        // the close, so the rest of onCreate still runs.
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                // State 1 sets the language before setContentView inflates the layout.
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_back_film_cutting);
        filesDir = getFilesDir().toString();
        context = this;
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        errorHandler = new ErrorDisplay(this);
        // Created after tipHelper and errorHandler, which its cases call.
        handler = new BackFilmHandler(this);

        backLayout = findViewById(R.id.layout_back);
        titleText = findViewById(R.id.tv_title);
        collectImage = findViewById(R.id.iv_collect);
        previewImage = findViewById(R.id.iv_preview);
        widthLabel = findViewById(R.id.tv_width);
        heightLabel = findViewById(R.id.tv_height);
        codeText = findViewById(R.id.ed_force);
        thicknessText = findViewById(R.id.tv_thickness);
        thicknessAddImage = findViewById(R.id.iv_thickness_add);

        backLayout.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        codeText.setOnClickListener(this);
        thicknessAddImage.setOnClickListener(this);
        findViewById(R.id.bt_move).setOnClickListener(this);
        findViewById(R.id.bt_personalize).setOnClickListener(this);
        findViewById(R.id.bt_print).setOnClickListener(this);
        findViewById(R.id.bt_cut).setOnClickListener(this);

        // Force and thickness are filled before the extras are read, so both show even when no
        // film was passed.
        codeText.setText(FilmCutTask.force());
        refreshValues(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        cutInfo = (MembraneDataCutInfo) extras.getSerializable("MEMBRANE_CUT_DATA");
        if (cutInfo == null) {
            return;
        }
        titleText.setText(FilmCutTask.title(cutInfo));
        FilmCutTask.showSize(cutInfo, widthLabel, heightLabel);
        Glide.with(getApplicationContext()).load(cutInfo.getModelUrl()).apply(new RequestOptions().placeholder(R.mipmap.no_preview2)).into(previewImage);
        // cutFiles returns three strings in a fixed order: the tools' saved copy, the downloaded
        // file, and that file's URL.
        String[] files = FilmCutTask.cutFiles(cutInfo, filesDir);
        modifiedFilePath = files[0];
        cutFilePath = files[1];
        fileUrl = files[2];
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            // This handler gets replies only when a link is up at resume time; otherwise it is not
            // registered here.
            ConnectionHub.getInstance().handler = handler;
        }
        // Registered once per start and unregistered in onStop, which keeps the null check and the
        // watcher paired.
        if (watcher == null) {
            watcher = new BluetoothDisconnectWatcher(this, handler);
            watcher.register();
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
        cancelLoading();
        if (handler != null) {
            // Drops pending messages and the posted keyboard tasks, so none of them run on a
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            // interrupt only signals the transfer thread; how the thread stops is up to
            // FileTransferTask.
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
        // Any requested orientation is replaced by portrait.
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
        // Does nothing when no loading dialog was made or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    // The server granted the cut: build the job from the saved copy, else the film's file.
    public final void startCutJob() {
        // The saved copy is used only if its file exists; a film never opened in the back-film
        // tools falls back to the downloaded cut file.
        String path = modifiedFilePath != null && new File(modifiedFilePath).exists() ? modifiedFilePath : cutFilePath;
        // With neither path, the wait is ended and no job is built.
        if (path == null) {
            cancelLoading();
            return;
        }
        // The task writes the job to filesDir/file1, the same path that message 9 later sends;
        // cutInfo must already be set at this point.
        new Thread(new FilmCutTask(getApplicationContext(), handler, path, fileUrl, cutInfo.getMembraneName(), filesDir + "/file1")).start();
    }

    public void setCutting(boolean busy) {
        // True while the force dialog is open; the cancel path sets it back through confirmAction.
        modeEnabled = busy;
    }

    /**
     * Shows the material thicknesses and saves them to files/material_thickness, one per line.
     */
    public static void refreshValues(BackFilmCuttingActivity activity) {
        FilmCutTask.showThickness(activity.thicknessText, activity.tipHelper, activity.filesDir);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.bt_cut) {
            // machineReady gates the whole cut; with no matched machine, nothing is sent.
            if (tipHelper.machineReady()) {
                usableCount = FilmCutTask.usableCuts(this, prefs, tipHelper, usableCount);
                // The busy flag keeps repeated taps within 5 s of a GETVER from sending it again.
                if (!timer.busy) {
                    tipHelper.runTask("GETVER;");
                    timer.setBusyFor(5000L); // 为了获取固件版本号
                } else {
                    tipHelper.showToast(getString(R.string.show_state80));
                }
            }
        } else if (id == R.id.ed_force) {
            InputDialog forceDialog = new InputDialog(this);
            forceDialog.titleText.setText(getString(R.string.label_force));
            forceDialog.editText.setText(codeText.getText().toString());
            forceDialog.confirmButton.setOnClickListener(new ConfirmInputClickListener(this, forceDialog.editText));
            forceDialog.cancelButton.setOnClickListener(new BackFilmForceDismissListener(this, forceDialog));
            // Cancelling the dialog runs this action, which clears the modeEnabled set just below.
            confirmAction = () -> setCutting(false);
            dialog = forceDialog;
            // setCutting(true) comes before show, so a confirm tap already sees modeEnabled and
            // sends THCF.
            setCutting(true);
            forceDialog.show();
            // The 200 ms delay puts the dialog on screen before BackFilmKeyboardTask runs on its
            // edit text.
            handler.postDelayed(new BackFilmKeyboardTask(this, forceDialog.editText), 200);
        } else if (id == R.id.iv_thickness_add) {
            InputDialog thicknessDialog = new InputDialog(this);
            // Unlike the force dialog, this one opens empty and leaves modeEnabled unchanged.
            thicknessDialog.titleText.setText(getString(R.string.label_thickness));
            thicknessDialog.confirmButton.setOnClickListener(new BackFilmInputClickListener(this, thicknessDialog, thicknessDialog.editText));
            thicknessDialog.cancelButton.setOnClickListener(new BackFilmDismissListener(this));
            dialog = thicknessDialog;
            thicknessDialog.show();
            handler.postDelayed(new BackFilmKeyboardTask(this, thicknessDialog.editText), 200);
        } else if (id == R.id.bt_move) {
            Intent intent = new Intent(this, MoveBackFilmActivity.class);
            // selectId 1 goes to the placement screen along with the film.
            intent.putExtra("selectId", 1);
            intent.putExtra("MEMBRANE_CUT_DATA", cutInfo);
            startActivity(intent);
        } else if (id == R.id.bt_personalize) {
            Intent intent = new Intent(this, CustomBackFilmActivity.class);
            intent.putExtra("MEMBRANE_CUT_DATA", cutInfo);
            startActivity(intent);
        } else if (id == R.id.bt_print) {
            // The printer kind chosen from the list is handled by PrinterKindListener with this
            // film.
            new android.app.AlertDialog.Builder(this).setTitle(R.string.label_printer_kind)
                    .setItems(R.array.printer_kinds, new PrinterKindListener(this, cutInfo)).show();
        } else if (id == R.id.iv_collect) {
            // Adds the current film to the collection through FilmCutTask.
            FilmCutTask.addToCollection(this, cutInfo);
        }
    }

}
