/*
 * Composes a personalised back-film picture for the vendor's print server. The user picks a photo
 * or a template and moves it over the model's outline; SaveImageTask composes the 1417x2126 page
 * (left_box180 strip plus the picture, rotated 180 degrees) into svae_img.jpg and opens the print
 * server's upload page (UploadPictureWebActivity), where the user submits the file.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.ui.listener.PhotoPicker;
import app.ui.listener.PhotoTouchListener;
import app.ui.listener.PreviewBitmapTarget;
import app.ui.listener.PrintServerImageTarget;
import app.ui.listener.PrintServerPhotoLoader;
import app.ui.listener.PrintServerTimerTask;
import app.ui.listener.SaveImageTask;
import app.ui.listener.ScreenSizeLayoutListener;
import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.ixderex.data.MembraneDataCutInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * Stacks two image views: previewView takes the photo and the touch gestures, and previewImage
 * holds the outline, sized once in onPreDraw. The print copy, printBitmap, is what the print
 * button measures against.
 */
public class CustomPicPrintServerActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public ImageView previewView;   // 照片
    public ImageView previewImage;  // 包膜轮廓
    public View previewLayout;

    /**
     * layoutWidth and layoutHeight are the measured preview; handler case 11 copies them into
     * viewWidth/viewHeight and previewWidth/previewHeight, which onPreDraw and loadTemplate use.
     */
    public int layoutWidth, layoutHeight, viewWidth, viewHeight, previewWidth, previewHeight;
    /**
     * heightScale is the page factor passed to toPage when printing.
     */
    public float widthScale, heightScale, scale, heightRatio, widthRatio;

    public Bitmap sourceBitmap, printBitmap, previewBitmap, leftBoxBitmap;

    public Matrix imageMatrix;
    public MembraneDataCutInfo modelData;
    /**
     * A new timer is made for each successful photo pick; onDestroy cancels the one held here.
     */
    public Timer timer;

    public Thread saveThread;
    public Dialog loadingDialog;
    public CustomPicPrintServerHandler handler;
    public TipHelper tipHelper;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public PhotoTouchListener photoTouch;
    /**
     * True from onResume until onStop or onDestroy, and the handler ignores every message while it
     * is false.
     */
    public boolean active = true;

    @SuppressLint("HandlerLeak")
    public static class CustomPicPrintServerHandler extends Handler {
        /**
         * A weak reference, so pending messages do not hold on to a finished activity; once it is
         * collected, each message does nothing.
         */
        public WeakReference<CustomPicPrintServerActivity> activityRef;

        public CustomPicPrintServerHandler(CustomPicPrintServerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicPrintServerActivity activity = activityRef.get();
            if (activity == null || !activity.active) {
                return;
            }
            switch (msg.what) {
                // Codes 0 and 1 go straight through as the link state. Code 6 shows state 3 only
                // for the payload BREAK;.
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
                    activity.viewWidth = activity.layoutWidth;
                    activity.viewHeight = activity.layoutHeight;
                    activity.previewWidth = activity.layoutWidth;
                    activity.previewHeight = activity.layoutHeight;
                    // The outline loads asynchronously, while the photo loader and the template
                    // run at once on the sizes just copied.
                    Glide.with(activity).asBitmap().load(activity.modelData.getModelUrl()).into(new PrintServerImageTarget(activity));
                    new PrintServerPhotoLoader(activity).run();
                    activity.loadTemplate();
                    break;
                case 12:
                    // the picked photo is saved as upload.jpg: show it
                    new PrintServerPhotoLoader(activity).run();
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        // A missing holder or state -1 closes every tracked activity and restarts at the splash
        // screen, though onCreate continues on this finishing activity.
        if (holder == null || holder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (holder.state == 1) {
            DateUtils.initLanguage(this);
        }
        setContentView(R.layout.activity_custom_pic_print_server);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        handler = new CustomPicPrintServerHandler(this);

        previewLayout = findViewById(R.id.layout_preview);
        previewView = (ImageView) findViewById(R.id.iv_photo);
        previewImage = (ImageView) findViewById(R.id.iv_outline);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.bt_photo).setOnClickListener(this);
        findViewById(R.id.bt_template).setOnClickListener(this);
        findViewById(R.id.bt_print).setOnClickListener(this);
        photoTouch = new PhotoTouchListener(previewView);
        previewView.setOnTouchListener(photoTouch);

        // Read in handler case 11 for the outline URL.
        modelData = (MembraneDataCutInfo) getIntent().getSerializableExtra("MEMBRANE_CUT_DATA");
        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenSizeLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_photo:
                PhotoPicker.pick(this);
                break;
            case R.id.bt_template:
                startActivity(new Intent(this, PhotoGalleryActivity.class));
                break;
            case R.id.bt_print:
                // the print copy, moved and zoomed as on the screen
                imageMatrix = printBitmap == null || previewView.getDrawable() == null ? null : photoTouch.toPage(
                        previewView.getDrawable().getIntrinsicHeight() / (float) printBitmap.getHeight(), heightScale);
                loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", false);
                loadingDialog.show();
                // Saving runs off the UI thread, and the thread is kept so onDestroy can interrupt
                // it.
                saveThread = new Thread(new SaveImageTask(this));
                saveThread.start();
                break;
            default:
                break;
        }
    }

    /** Where svae_img.jpg is written. */
    public String getImageDir(Context context) {
        return PhotoPicker.folder(context, "print");
    }

    /** The folder of upload.jpg, the photo the user picked. */
    public static String getPhotoDir(Context context, Activity activity) {
        return PhotoPicker.folder(context, "photo");
    }

    /** Loads a photo (template = a picture from the gallery, by URL) into the photo view. */
    public void showPicture(Uri uri, boolean template) {
        // Templates count as upright; a picked photo gets its rotation from PhotoPicker.rotation,
        // and here it is passed only to the load target.
        int rotation = template ? 0 : PhotoPicker.rotation(uri);
        photoTouch.reset();
        PhotoPicker.load(this, uri, new PreviewBitmapTarget(this, rotation));
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage) fills the picture. */
    public void loadTemplate() {
        // In this class previewHeight is assigned only in handler case 11, so the onResume call
        // can run before it; case 11 calls loadTemplate again afterwards.
        Uri template = PhotoPicker.takeTemplate(previewHeight);
        if (template != null) {
            showPicture(template, true);
        }
    }

    @Override
    public boolean onPreDraw() {
        // the outline is shown at its own size, centred over the photo
        previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
        // Sizes the outline view to previewWidth x previewHeight as held at the first pre-draw,
        // centred in its FrameLayout; returning true lets the frame draw.
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK and data is the picker's answer, and the photo is shown
        // only if copying it into the photo folder succeeds.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (PhotoPicker.save(this, data.getData(), getPhotoDir(this, this))) {
                // Rather than loading straight away, PrintServerTimerTask runs once on the timer's
                // own thread after 200 ms.
                timer = new Timer();
                timer.schedule(new PrintServerTimerTask(this), 200);
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Delegates to PhotoPicker.scaleBitmap.
        return PhotoPicker.scaleBitmap(bitmap, scale);
    }

    public static Bitmap recolorBitmap(Bitmap bitmap, int color) {
        // Tints through PhotoPicker with the given color.
        return PhotoPicker.tintBitmap(bitmap, color);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // Created only when absent and dropped in onStop, so each resume after a stop registers
        // one watcher.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
        // Shows a template picked in the gallery while this screen was hidden.
        loadTemplate();
    }

    @Override
    public void onStop() {
        super.onStop();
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
        // Removes queued messages so none are handled after destruction; the timer and save thread
        // are stopped as well.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        if (saveThread != null) {
            // Interrupting only sets the flag; the save task decides whether to stop.
            saveThread.interrupt();
            saveThread = null;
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
        // Portrait is requested whatever orientation is asked for.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        // False makes the autosize library scale by height against the 750 dp from getSizeInDp.
        return false;
    }
}
