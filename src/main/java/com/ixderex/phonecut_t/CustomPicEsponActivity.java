/*
 * Prints a personalised back-film picture on an Epson printer through the Epson ePrint SDK. The
 * user finds a printer (EPrinterFinder) and picks it (PrinterSelectListener), picks a photo or a
 * template and moves it over the model's outline; PrintBitmapTask composes the 1417x2126 page
 * (left_box180 strip plus the picture, rotated 180 degrees) into svae_img.jpg and starts the
 * print. Without a found printer there is no print manager and the task shows show_result_tip7.
 */
package com.ixderex.phonecut_t;

import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.ui.listener.EpsonBitmapLoadCallback;
import app.ui.listener.PhotoPicker;
import app.ui.listener.PhotoTouchListener;
import app.ui.listener.PrintBitmapTask;
import app.ui.listener.PrinterSelectListener;
import app.ui.listener.ScaleLayoutListener;
import app.ui.listener.ScaledBitmapTarget;
import app.ui.listener.UploadedImageChecker;
import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.epson.isv.eprinterdriver.Ctrl.EPPrinter;
import com.epson.isv.eprinterdriver.Ctrl.EPrintManager;
import com.epson.isv.eprinterdriver.Ctrl.EPrinterFinder;
import com.ixderex.data.MembraneDataCutInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CustomAdapt so the layout is sized against a 750 dp screen height, and
 * OnPreDrawListener so that onPreDraw, once registered on the photo view, removes itself on its
 * first call and runs only once.
 */
public class CustomPicEsponActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public ImageView imageView;
    public View previewLayout;
    public TextView sizeText;

    /**
     * layoutWidth and layoutHeight are the measured preview in pixels; handler case 11 copies them
     * into viewWidth/viewHeight and targetWidth/targetHeight. The print button divides by
     * layoutHeight and by targetWidth or targetHeight, so it depends on these values.
     */
    public int layoutWidth, layoutHeight, viewWidth, viewHeight, bitmapWidth, bitmapHeight, targetWidth, targetHeight;
    public float widthScale, heightScale, scale;

    public Bitmap sourceBitmap, scaledBitmap, displayBitmap, adjustedBitmap;

    public Matrix picMatrix;
    public MembraneDataCutInfo phoneModel;
    public String printImagePath;
    /**
     * Degrees from PhotoPicker.rotation for a picked photo, or 0 for a gallery template; at 90 or
     * 270 the print button fits the photo by its width instead of its height.
     */
    public int photoRotation;

    /**
     * Stays null until EpsonCallback.onPrinterFound assigns the EPrintManager singleton.
     */
    public EPrintManager printManager;
    public EPrinterFinder printerFinder = new EPrinterFinder();
    /**
     * Cleared at the start of each search and filled in the order printers are found, which is
     * also the order of the names in the choice dialog.
     */
    public List<EPPrinter> printerList = new ArrayList<>();
    public EPPrinter selectedPrinter;

    public Thread printThread;
    public Dialog progressDialog;
    public CustomPicEsponHandler handler;
    public TipHelper tipHelper;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public PhotoTouchListener photoTouch;
    /**
     * True from onResume until onStop or onDestroy. The handler drops every message while it is
     * false, so link tips and layout work never run on a stopped screen.
     */
    public boolean active = true;

    /** The Epson SDK's answers: printers found, end of the search, end of a print. */
    public static class EpsonCallback implements EPrinterFinder.FindListener, EPrintManager.PrintListener {
        /**
         * A strong reference: one instance is registered as the print listener in onCreate, and a
         * fresh one is given to each printer search.
         */
        public final CustomPicEsponActivity activity;

        public EpsonCallback(CustomPicEsponActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPrinterFound(EPPrinter printer) {
            // Each report is appended, so a printer reported twice appears twice in the list and
            // in the dialog.
            activity.printerList.add(printer);
            activity.printManager = EPrintManager.instance();
        }

        @Override
        public void onFindFinished() {
            // The null and isShowing checks cover a search end that arrives when no loading dialog
            // is on screen.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // Names are copied by index, so a tapped item's position is the same as its index in
            // printerList; with no printer found the dialog shows an empty list.
            String[] names = new String[activity.printerList.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = activity.printerList.get(i).getModelName();
            }
            new AlertDialog.Builder(activity).setTitle(R.string.label_search_printer)
                    .setItems(names, new PrinterSelectListener(activity)).show();
        }

        @Override
        public void onPrintFinished(int result) {
            // Only result 0 counts as success; any other code shows the same failure tip.
            activity.tipHelper.showToast(activity.getString(result == 0 ? R.string.tip_successful_operation : R.string.show_result_tip7));
        }
    }

    @SuppressLint("HandlerLeak")
    public static class CustomPicEsponHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive; once it is
         * collected, each message does nothing.
         */
        public WeakReference<CustomPicEsponActivity> activityRef;

        public CustomPicEsponHandler(CustomPicEsponActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicEsponActivity activity = activityRef.get();
            if (activity == null || !activity.active) {
                return;
            }
            switch (msg.what) {
                // Codes 0 and 1 are passed straight through as the link state. Code 6 is shown as
                // state 3 only when its payload is the text BREAK;, and other payloads are
                // ignored.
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
                    activity.targetWidth = activity.layoutWidth;
                    activity.targetHeight = activity.layoutHeight;
                    // The outline loads asynchronously, while the uploaded-photo check and the
                    // template load run at once; all three rely on the sizes set just above.
                    Glide.with(activity).asBitmap().load(activity.phoneModel.getModelUrl()).into(new ScaledBitmapTarget(activity));
                    new UploadedImageChecker(activity).run();
                    activity.loadTemplate();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        // A missing holder or state -1 closes every tracked activity and restarts from the splash
        // screen. The rest of onCreate still runs on this finishing activity.
        if (holder == null || holder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (holder.state == 1) {
            DateUtils.initLanguage(this);
        }
        setContentView(R.layout.activity_custom_pic_espon);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        handler = new CustomPicEsponHandler(this);

        sizeText = (TextView) findViewById(R.id.tv_size);
        previewLayout = findViewById(R.id.layout_preview);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);
        findViewById(R.id.bt_photo).setOnClickListener(this);
        findViewById(R.id.bt_template).setOnClickListener(this);
        findViewById(R.id.bt_print).setOnClickListener(this);
        photoTouch = new PhotoTouchListener(imageView);
        imageView.setOnTouchListener(photoTouch);
        // Print results come through the shared EPrintManager singleton, so the listener is set
        // here and reset to null in onDestroy.
        EPrintManager.instance().setPrintListener(new EpsonCallback(this));

        // Read later in handler case 11 for the outline URL.
        phoneModel = (MembraneDataCutInfo) getIntent().getSerializableExtra("MEMBRANE_CUT_DATA");
        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScaleLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_search:
                printerList.clear();
                // The search dialog is kept in progressDialog so onFindFinished can dismiss it.
                progressDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state34) + "...", true);
                progressDialog.show();
                // The finder reports each printer and the end of the search to this new
                // EpsonCallback.
                printerFinder.startFindPrinter(new EpsonCallback(this));
                break;
            case R.id.bt_photo:
                PhotoPicker.pick(this);
                break;
            case R.id.bt_template:
                startActivity(new Intent(this, PhotoGalleryActivity.class));
                break;
            case R.id.bt_print:
                // the photo, moved and zoomed as on the screen (heightScale now holds the outline's
                // ratio, so the page scale is taken from the measured preview again)
                picMatrix = sourceBitmap == null ? null : photoTouch.toPage(photoRotation == 90 || photoRotation == 270
                        ? targetWidth / (float) sourceBitmap.getWidth() : targetHeight / (float) sourceBitmap.getHeight(), 2126f / layoutHeight);
                progressDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", false);
                progressDialog.show();
                // The page is built off the UI thread, and the thread is kept so onDestroy can
                // interrupt it.
                printThread = new Thread(new PrintBitmapTask(this));
                printThread.start();
                break;
            default:
                break;
        }
    }

    /** Where svae_img.jpg is written. */
    public String getTempDir(Context context) {
        // Both folders come from PhotoPicker.folder, under the names print and photo.
        return PhotoPicker.folder(context, "print");
    }

    /** The folder of upload.jpg, the photo the user picked. */
    public static String getSavePath(Context context, Activity activity) {
        return PhotoPicker.folder(context, "photo");
    }

    /** Loads a photo (template = a picture from the gallery, by URL) into the photo view. */
    public void loadImage(Uri uri, boolean template) {
        // Templates are taken as upright. The rotation is kept in photoRotation because the print
        // scale depends on it.
        photoRotation = template ? 0 : PhotoPicker.rotation(uri);
        photoTouch.reset();
        PhotoPicker.load(this, uri, new EpsonBitmapLoadCallback(this, photoRotation));
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage) fills the picture. */
    public void loadTemplate() {
        // In this class targetHeight is assigned only in handler case 11, so the call from
        // onResume can come before it is set. Case 11 calls loadTemplate again once it is.
        Uri template = PhotoPicker.takeTemplate(targetHeight);
        if (template != null) {
            loadImage(template, true);
        }
    }

    @Override
    public boolean onPreDraw() {
        // the outline shares the photo view and is drawn at its own size (bitmapWidth x bitmapHeight)
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK and data is the picker's answer. The file is copied into
        // the photo folder, and the photo view is refreshed only if that save succeeds.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (PhotoPicker.save(this, data.getData(), getSavePath(this, this))) {
                new UploadedImageChecker(this).run();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Delegates to PhotoPicker; kept as a static entry point on the activity.
        return PhotoPicker.scaleBitmap(bitmap, scale);
    }

    public static Bitmap colorBitmap(Bitmap bitmap, int color) {
        // Tints through PhotoPicker with the given color.
        return PhotoPicker.tintBitmap(bitmap, color);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // The watcher is created only when absent and is dropped in onStop, so each resume after a
        // stop registers exactly one watcher.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
        // Picks up a template chosen in the gallery while this screen was hidden.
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
        // Queued messages are removed, the search is cancelled and the print listener cleared, so
        // none of them is handled for this destroyed activity.
        handler.removeCallbacksAndMessages(null);
        printerFinder.cancelFindPrinter();
        EPrintManager.instance().setPrintListener(null);
        if (printThread != null) {
            // Interrupting only sets the thread's flag; the running task decides whether to stop.
            printThread.interrupt();
            printThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is asked for, portrait is requested.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        // False makes the autosize library scale by screen height, using the 750 dp from
        // getSizeInDp.
        return false;
    }
}
