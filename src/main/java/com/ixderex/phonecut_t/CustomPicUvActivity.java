/*
 * Prints a personalised back-film picture on a UV printer (190x120 mm) over its REST service. The
 * user picks a photo or a template and moves it over the model's outline; CustomPicUvProcessTask
 * composes the 1476x2244 page (left_box190 strip plus the picture) at 300 dpi and posts it to
 * http://<printer IP>:8090/rest/createOrder, to print (type 1) or only to store (type 2). The
 * reply comes to uploadHandler: 17 = the printer's answer, 13 = no answer.
 */
package com.ixderex.phonecut_t;

import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.dialog.PopupDialog;
import app.ui.listener.CustomPicUvBitmapCallback;
import app.ui.listener.CustomPicUvProcessTask;
import app.ui.listener.LayoutSizeListener;
import app.ui.listener.PhotoPicker;
import app.ui.listener.PhotoTouchListener;
import app.ui.listener.PrintIpConfirmListener;
import app.ui.listener.UploadPhotoRunnable;
import app.ui.listener.UvDismissListener;
import app.ui.listener.UvImageTarget;
import app.ui.listener.UvRefreshTask;
import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.ixderex.data.MembraneDataCutInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every button and the back row, and its own pre-draw
 * listener for the photo view. Through CustomAdapt it also tells the screen-size adapter how to
 * scale its layouts.
 */
public class CustomPicUvActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public ImageView imageView;
    public View previewView;
    public TextView ipLabel;

    /**
     * viewWidth, viewHeight, targetWidth and targetHeight all take previewWidth and previewHeight
     * when message 11 arrives. When a job starts, targetWidth or targetHeight, together with
     * heightScale, set the scale handed to photoTouch.toPage.
     */
    public int previewWidth, previewHeight, viewWidth, viewHeight, bitmapWidth, bitmapHeight, targetWidth, targetHeight;
    public float widthScale, heightScale, scale, heightRatio, widthRatio, scaleFactor;

    /**
     * scaledBitmap is the bitmap a save or print copies into sourceBitmap. While it is still null,
     * a job starts with a null transformMatrix.
     */
    public Bitmap sourceBitmap, originalBitmap, scaledBitmap, displayBitmap, resultBitmap;

    public Matrix transformMatrix;
    public MembraneDataCutInfo modelInfo;
    public String encodedImage;
    /**
     * Set by each save or print tap: true only when bt_save started the job, false for bt_print.
     */
    public boolean saveOnly;
    /**
     * 0 for templates, otherwise read from the picked image by PhotoPicker.rotation. A value of 90
     * or 270 switches the page scale from a height-based to a width-based ratio.
     */
    public int photoRotation;

    public ApiRequests apiRequests = new ApiRequests();
    public CustomPicUvHandler handler;
    public UvUploadHandler uploadHandler;
    /**
     * A new Timer is made for each accepted photo pick and replaces this field; onDestroy cancels
     * the one held here.
     */
    public Timer timer;
    public TipHelper tipHelper;
    public Thread workerThread;
    public Dialog loadingDialog;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public PhotoTouchListener photoTouch;
    /**
     * False from onStop until the next onResume. CustomPicUvHandler drops every message while it
     * is false, but UvUploadHandler does not read it.
     */
    public boolean active = true;

    @SuppressLint("HandlerLeak")
    public static class CustomPicUvHandler extends Handler {
        /**
         * The activity is held only weakly, so a message still queued after the screen is gone
         * finds null and is dropped instead of keeping the activity alive.
         */
        public WeakReference<CustomPicUvActivity> activityRef;

        public CustomPicUvHandler(CustomPicUvActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicUvActivity activity = activityRef.get();
            if (activity == null || !activity.active) {
                return;
            }
            // Codes 0 and 1 go straight to showLinkState. Code 6 carries a text reply, and only
            // the exact text "BREAK;" reacts, shown as link state 3.
            switch (msg.what) {
                case 0:
                case 1:
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6:
                    if ("BREAK;".equals(msg.obj)) {
                        activity.tipHelper.showLinkState(3);
                    }
                    break;
                case 11:
                    // the preview is measured: the photo and the outline can be scaled to it
                    activity.viewWidth = activity.previewWidth;
                    activity.viewHeight = activity.previewHeight;
                    // The target size must be set before loadTemplate below, because loadTemplate
                    // passes targetHeight to PhotoPicker.takeTemplate.
                    activity.targetWidth = activity.previewWidth;
                    activity.targetHeight = activity.previewHeight;
                    Glide.with(activity).asBitmap().load(activity.modelInfo.getModelUrl()).into(new UvImageTarget(activity));
                    // run() is called directly, so the runnable executes on the main thread inside
                    // this message rather than on a new thread.
                    new UploadPhotoRunnable(activity).run();
                    activity.loadTemplate();
                    break;
                case 12:
                    // the picked photo is saved as upload.jpg: show it
                    new UploadPhotoRunnable(activity).run();
                    break;
                default:
                    break;
            }
        }
    }

    /** The UV printer's answers to createOrder. */
    @SuppressLint("HandlerLeak")
    public static class UvUploadHandler extends Handler {
        public WeakReference<CustomPicUvActivity> activityRef;

        public UvUploadHandler(CustomPicUvActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicUvActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Any message, whatever its code, first closes the loading dialog that the save or
            // print tap opened.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            // msg.obj must be the reply body as a string. Only a JSON object whose type field
            // equals exactly "success" counts as done. A body such as {"type":"fail"}, or one that
            // is not JSON (caught below), leaves done false and shows the failure toast.
            if (msg.what == 17) {
                boolean done = false;
                try {
                    done = "success".equals(new JSONObject((String) msg.obj).optString("type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.tipHelper.showToast(activity.getString(done ? R.string.tip_successful_operation : R.string.show_result_tip7));
            } else if (msg.what == 13) {
                activity.tipHelper.showToast(activity.getString(R.string.tip_auto_check_ip));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        if (holder == null || holder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (holder.state == 1) {
            DateUtils.initLanguage(this);
        }
        setContentView(R.layout.activity_custom_pic_uv);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        handler = new CustomPicUvHandler(this);
        uploadHandler = new UvUploadHandler(this);

        ipLabel = (TextView) findViewById(R.id.tv_ip);
        previewView = findViewById(R.id.layout_preview);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        findViewById(R.id.layout_back).setOnClickListener(this);
        ipLabel.setOnClickListener(this);
        findViewById(R.id.bt_photo).setOnClickListener(this);
        findViewById(R.id.bt_template).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.bt_print).setOnClickListener(this);
        // Drags and zooms on the photo go to photoTouch, whose state the save and print path later
        // turns into the page matrix through toPage.
        photoTouch = new PhotoTouchListener(imageView);
        imageView.setOnTouchListener(photoTouch);

        // Without a stored printer address the label keeps its layout text; the tv_ip dialog is
        // where one is entered.
        if (AppConfig.printIp != null && AppConfig.printIp.length() > 0) {
            ipLabel.setText("IP:" + AppConfig.printIp + "   190mm*120mm");
        }
        // The caller must pass MEMBRANE_CUT_DATA: message 11 reads its model URL without a null
        // check.
        modelInfo = (MembraneDataCutInfo) getIntent().getSerializableExtra("MEMBRANE_CUT_DATA");
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_ip: {
                // The dialog opens with the current printIp filled in; PrintIpConfirmListener
                // handles the confirm and UvDismissListener the cancel.
                PopupDialog dialog = new PopupDialog(this);
                dialog.titleText.setText(R.string.show_state74);
                dialog.editText.setText(AppConfig.printIp);
                dialog.confirmButton.setOnClickListener(new PrintIpConfirmListener(this, dialog, dialog.editText));
                dialog.cancelButton.setOnClickListener(new UvDismissListener(this, dialog));
                dialog.show();
                break;
            }
            case R.id.bt_photo:
                PhotoPicker.pick(this);
                break;
            case R.id.bt_template:
                startActivity(new Intent(this, PhotoGalleryActivity.class));
                break;
            case R.id.bt_save:
            case R.id.bt_print:
                // Save and print share one path. Only saveOnly differs between them, and it is set
                // before the worker thread starts.
                saveOnly = v.getId() == R.id.bt_save;
                // the print copy, moved and zoomed as on the screen
                sourceBitmap = scaledBitmap;
                // The scale passed to toPage depends on the rotation. For 0 or 180 degrees it is
                // targetHeight / 2244, so a 1122 px tall preview gives 0.5. For 90 or 270 it is
                // targetWidth / 1275, so a 1020 px wide preview gives 0.8.
                transformMatrix = scaledBitmap == null ? null : photoTouch.toPage(
                        photoRotation == 90 || photoRotation == 270 ? targetWidth / 1275f : targetHeight / 2244f, heightScale);
                // The dialog is kept in a field so UvUploadHandler can close it when code 17 or 13
                // comes back.
                loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                loadingDialog.show();
                // Composition and posting run on workerThread, off the main thread; onDestroy
                // interrupts it.
                workerThread = new Thread(new CustomPicUvProcessTask(this));
                workerThread.start();
                break;
            default:
                break;
        }
    }

    /** The folder of upload.jpg, the photo the user picked. */
    public static String getPhotoDir(Context context, Activity activity) {
        return PhotoPicker.folder(context, "photo");
    }

    /** Loads a photo (template = a picture from the gallery, by URL) into the photo view. */
    public void loadPhoto(Uri uri, boolean template) {
        // Templates are always taken upright (rotation 0). Picked photos carry the rotation
        // PhotoPicker reads from the image.
        photoRotation = template ? 0 : PhotoPicker.rotation(uri);
        // The touch listener is reset before the new bitmap is loaded, so the previous photo's
        // drag and zoom do not carry over.
        photoTouch.reset();
        PhotoPicker.load(this, uri, new CustomPicUvBitmapCallback(this, photoRotation));
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage) fills the picture. */
    public void loadTemplate() {
        // Does nothing when takeTemplate returns null, so the calls from onResume and from message
        // 11 have no effect then.
        Uri template = PhotoPicker.takeTemplate(targetHeight);
        if (template != null) {
            loadPhoto(template, true);
        }
    }

    @Override
    public boolean onPreDraw() {
        // the outline shares the photo view and is drawn at its own size (bitmapWidth x bitmapHeight)
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled; a cancelled pick leaves
        // the current photo in place. UvRefreshTask runs only when PhotoPicker.save reports
        // success, and it is delayed 200 ms on the timer's own thread.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (PhotoPicker.save(this, data.getData(), getPhotoDir(this, this))) {
                timer = new Timer();
                timer.schedule(new UvRefreshTask(this), 200);
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return PhotoPicker.scaleBitmap(bitmap, scale);
    }

    public static Bitmap colorBitmap(Bitmap bitmap, int color) {
        return PhotoPicker.tintBitmap(bitmap, color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // active is set again before anything else, so messages from the new watcher are accepted.
        // The watcher is created only when onStop has cleared it.
        active = true;
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
        // Runs on every return to this screen, so a template chosen while away is loaded when the
        // user comes back.
        loadTemplate();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering and clearing the watcher here makes the next onResume register a fresh
        // one.
        active = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
        ActivityTracker.getInstance().removeActivity(this);
        // Pending messages of both handlers are dropped, so no queued message reaches the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        uploadHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, the screen adapter scales the layouts so that the screen
        // height counts as 750 dp.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
