/*
 * Prints a personalised back-film picture on a Canon inkjet printer through the Canon print SDK.
 * The user picks a photo (or a template from PhotoGalleryActivity), moves and zooms it over the
 * red outline of the model's back film, and prints: CustomPicCanonSaveTask composes the 1417x2126
 * page (left_box180 strip plus the 1181x2126 picture, rotated 180 degrees) into svae_img.jpg and
 * shares it through the FileProvider (1026), then a CanonPrintJob sends it to the chosen printer.
 * The printer is found on the network (CanonPrintDeviceSearch, 1024) or its IP is typed.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.dialog.PopupDialog;
import app.print.job.CanonPrintStatus;
import app.print.job.CanonStatusCallback;
import app.print.job.PrintJobManager;
import app.ui.listener.CanonDeviceRegistrar;
import app.ui.listener.CanonImageTarget;
import app.ui.listener.CanonLayoutListener;
import app.ui.listener.CanonPrintJobListener;
import app.ui.listener.CanonStatusHolderListener;
import app.ui.listener.CustomPicBitmapCallback;
import app.ui.listener.CustomPicCancelListener;
import app.ui.listener.CustomPicCanonDismissTask;
import app.ui.listener.CustomPicCanonPhotoLoader;
import app.ui.listener.CustomPicCanonSaveTask;
import app.ui.listener.CustomPicCanonSelectListener;
import app.ui.listener.IpInputConfirmListener;
import app.ui.listener.PhotoPicker;
import app.ui.listener.PhotoTouchListener;
import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.ixderex.data.MembraneDataCutInfo;

import jp.co.canon.android.print.ij.sdk.CanonPrintDeviceBase;
import jp.co.canon.android.print.ij.sdk.CanonPrintDeviceSearch;
import jp.co.canon.android.print.ij.sdk.CanonPrintJob;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the screen in three steps: measure the photo view, load the outline and the photo into it,
 * then compose the page and print it. Background work reports through CustomPicCanonHandler, which
 * checks active, so only the print-start message 1026 is handled once the screen is stopped.
 * Printers are kept in deviceList as CanonDeviceSession objects. updateLayout turns the stored
 * AppConfig.printIp into selectedDevice: it reuses a searched session when the IP matches and
 * builds a bare one otherwise. Pressing send sets sourceBitmap and transformMatrix from the
 * current bitmap and gestures, then starts the save thread whose finished page leads to 1026.
 */
public class CustomPicCanonActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public ImageView imageView;     // 照片
    public ImageView previewImage;  // 包膜轮廓
    /**
     * Shows the stored printer IP with the page size; tapping it opens the IP dialog.
     */
    public TextView ipText;
    public LinearLayout backLayout;

    /**
     * viewWidth and viewHeight are the measured photo view size; case 11 copies them into
     * targetWidth and targetHeight, which the template loader and the print transform then read.
     */
    public int viewWidth, viewHeight, previewWidth, previewHeight, targetWidth, targetHeight;
    public float widthScale, heightScale, scale, heightRatio, widthRatio;

    /**
     * sourceBitmap is set from scaledBitmap each time send is pressed.
     */
    public Bitmap originalBitmap, scaledBitmap, sourceBitmap, previewBitmap;

    public Matrix transformMatrix;
    public MembraneDataCutInfo modelData;
    /**
     * Content URI of svae_img.jpg, passed to CanonPrintJob in case 1026.
     */
    public Uri shareUri;
    /**
     * 0 for templates, otherwise the picked photo's rotation from PhotoPicker.rotation; 90 and 270
     * switch the print scale from the view height to the view width.
     */
    public int photoRotation;

    /**
     * loadingDialog covers the printer search, progressDialog the compose step, and waitDialog the
     * print job started in 1026.
     */
    public Dialog loadingDialog, progressDialog, waitDialog;
    public AlertDialog deviceDialog;
    public TipHelper tipHelper;
    public CustomPicCanonHandler handler;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public PhotoTouchListener photoTouch;
    public Thread saveThread;
    /**
     * False from onStop until the next onResume; during that time the handler drops every message
     * except 1026.
     */
    public boolean active = true;

    /**
     * Cleared when a search starts; the 1024 dialog lists its entries in order, and updateLayout
     * looks up selectedDevice in it by IP.
     */
    public List<CanonDeviceSession> deviceList = new ArrayList<>();
    /**
     * Null until updateLayout has an IP; send stops at a toast while it is null.
     */
    public CanonDeviceSession selectedDevice;
    public CanonPrintStatus lastState;

    /** Receives the Canon SDK's search results and hands them to the UI thread. */
    public static class CanonCallbackOwner implements CanonPrintDeviceSearch.Callback {
        public CustomPicCanonActivity activity;

        public CanonCallbackOwner(CustomPicCanonActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDeviceFound(CanonPrintDeviceBase device) {
            activity.runOnUiThread(new CanonDeviceRegistrar(this, device));
        }

        @Override
        public void onSearchEnd() {
            activity.runOnUiThread(new CustomPicCanonDismissTask(this));
        }
    }

    /** A printer the screen can print to, with the latest status it reported. */
    public static class CanonDeviceSession {
        public final CanonPrintDeviceBase device;
        /**
         * The IP address serves as the key: updateLayout and the printIp preference are compared
         * against it.
         */
        public final String deviceId;
        /**
         * Latest status the printer reported; currentState reads it for the chosen session.
         */
        public CanonPrintStatus status;

        /** statusCallback null: the session keeps the printer's status itself. */
        public CanonDeviceSession(CanonPrintDeviceBase device, CanonStatusCallback statusCallback) {
            // The constructor registers a status callback on the device straight away, so status
            // updates can arrive as soon as the session exists.
            this.device = device;
            this.deviceId = device.getIpAddress();
            device.setStatusCallback(statusCallback != null ? statusCallback : new CanonStatusHolderListener(this));
        }
    }

    @SuppressLint("HandlerLeak")
    public static class CustomPicCanonHandler extends Handler {
        public WeakReference<CustomPicCanonActivity> activityRef;

        public CustomPicCanonHandler(CustomPicCanonActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicCanonActivity activity = activityRef.get();
            // isDestroyed keeps dialogs off a window that is gone; while stopped only 1026 is
            // handled, so a page that finished composing after the screen was left is still
            // printed.
            if (activity == null || activity.isDestroyed() || (!activity.active && msg.what != 1026)) {
                return;
            }
            switch (msg.what) {
                case 0:
                case 1:
                    // Link codes 0 and 1 are shown as they arrive; a Wi-Fi break, which comes as
                    // code 6 with the text BREAK;, is shown as state 3.
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6:
                    if ("BREAK;".equals(msg.obj)) {
                        activity.tipHelper.showLinkState(3);
                    }
                    break;
                case 11:
                    // the photo view is measured: the previews can be scaled to it
                    activity.targetWidth = activity.viewWidth;
                    // Copied before the loaders run, because loadTemplate below reads
                    // targetHeight; the outline is fetched by the model URL alongside the saved
                    // photo and any pending template.
                    activity.targetHeight = activity.viewHeight;
                    Glide.with(activity).asBitmap().load(activity.modelData.getModelUrl()).into(new CanonImageTarget(activity));
                    new CustomPicCanonPhotoLoader(activity).run();
                    activity.loadTemplate();
                    break;
                // The dialog is rebuilt from the whole list on each message, so the previous one
                // is closed first instead of dialogs stacking up.
                case 1024: {
                    // a printer was found: offer every printer found so far
                    if (activity.deviceDialog != null && activity.deviceDialog.isShowing()) {
                        activity.deviceDialog.dismiss();
                    }
                    String[] names = new String[activity.deviceList.size()];
                    for (int i = 0; i < names.length; i++) {
                        CanonDeviceSession session = activity.deviceList.get(i);
                        // Each item is the model name, two spaces, then the session's IP.
                        names[i] = session.device.getModelName() + "  " + session.deviceId;
                    }
                    activity.deviceDialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.label_search_printer)
                            .setItems(names, new CustomPicCanonSelectListener(activity))
                            .create();
                    activity.deviceDialog.show();
                    break;
                }
                // The job is built from the session chosen when send was pressed and from the
                // shared page URI, then run by PrintJobManager with CanonPrintJobListener as its
                // listener.
                case 1026: {
                    // svae_img.jpg is composed and shared: print it
                    CanonPrintJob job = new CanonPrintJob(activity.getApplicationContext(), activity.selectedDevice.device, activity.shareUri);
                    activity.waitDialog = DateUtils.createLoadingDialog(activity, activity.getString(R.string.show_state35) + "...", false);
                    activity.waitDialog.show();
                    new PrintJobManager(job, new CanonPrintJobListener(activity)).start();
                    break;
                }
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
        // With no holder, or with state -1, every tracked activity is finished and the splash
        // screen is started; state 1 only applies the saved language.
        if (holder == null || holder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (holder.state == 1) {
            DateUtils.initLanguage(this);
        }
        setContentView(R.layout.activity_custom_pic_canon);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        handler = new CustomPicCanonHandler(this);

        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        ipText = (TextView) findViewById(R.id.tv_ip);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        previewImage = (ImageView) findViewById(R.id.iv_outline);
        backLayout.setOnClickListener(this);
        ipText.setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);
        findViewById(R.id.bt_photo).setOnClickListener(this);
        findViewById(R.id.bt_template).setOnClickListener(this);
        findViewById(R.id.bt_send_file).setOnClickListener(this);
        // photoTouch holds the user's moves and zoom; showPicture resets it for each new picture,
        // and send turns it into the page transform through toPage.
        photoTouch = new PhotoTouchListener(imageView);
        imageView.setOnTouchListener(photoTouch);

        // Read once from the intent; case 11 loads the outline from its model URL.
        modelData = (MembraneDataCutInfo) getIntent().getSerializableExtra("MEMBRANE_CUT_DATA");
        // Runs before any search, so a printer IP saved earlier becomes selectedDevice straight
        // away.
        updateLayout();
        // The rest of the setup waits for the photo view's layout, which CanonLayoutListener
        // observes.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new CanonLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_ip: {
                PopupDialog dialog = new PopupDialog(this);
                dialog.titleText.setText(R.string.show_state74);
                // The dialog opens prefilled with the IP in use; IpInputConfirmListener handles
                // the typed value.
                dialog.editText.setText(AppConfig.printIp);
                dialog.confirmButton.setOnClickListener(new IpInputConfirmListener(this, dialog, dialog.editText));
                dialog.cancelButton.setOnClickListener(new CustomPicCancelListener(this, dialog));
                dialog.show();
                break;
            }
            case R.id.bt_search:
                // Earlier results are dropped so that the 1024 dialog lists only printers from
                // this search.
                deviceList.clear();
                loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state34) + "...", true);
                loadingDialog.show();
                // A new CanonCallbackOwner relays each found printer and the end of the search to
                // the UI thread.
                new CanonPrintDeviceSearch(getApplicationContext()).start(new CanonCallbackOwner(this));
                break;
            case R.id.bt_photo:
                PhotoPicker.pick(this);
                break;
            case R.id.bt_template:
                startActivity(new Intent(this, PhotoGalleryActivity.class));
                break;
            case R.id.bt_send_file:
                // Without a chosen printer nothing is composed; the step ends at a toast.
                if (selectedDevice == null) {
                    tipHelper.showToast(getString(R.string.tip_auto_check_ip));
                    break;
                }
                // the print copy, moved and zoomed as on the screen
                sourceBitmap = scaledBitmap;
                // The first argument scales the view to the 1181x2126 picture: by width for a
                // photo turned 90 or 270 degrees, otherwise by height. For example, targetHeight
                // 1063 gives 1063/2126 = 0.5. With no scaled bitmap the transform is null.
                transformMatrix = scaledBitmap == null ? null : photoTouch.toPage(
                        photoRotation == 90 || photoRotation == 270 ? targetWidth / 1181f : targetHeight / 2126f, heightScale);
                // Disabled here so the same button cannot start another save thread.
                v.setEnabled(false);
                progressDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", false);
                progressDialog.show();
                saveThread = new Thread(new CustomPicCanonSaveTask(this));
                saveThread.start();
                break;
            default:
                break;
        }
    }

    /** The chosen printer's latest status. */
    public CanonPrintStatus currentState() {
        // Null when no printer is chosen, or when the chosen one has not reported a status.
        return selectedDevice == null ? null : selectedDevice.status;
    }

    /** Shows the printer IP and makes the printer at that IP the one printed to. */
    public void updateLayout() {
        String ip = AppConfig.printIp;
        // With no IP only the 120mm*180mm page size is shown, and selectedDevice is left as it is.
        if (ip == null || ip.length() == 0) {
            ipText.setText("120mm*180mm");
            return;
        }
        ipText.setText("IP:" + ip + "   " + "120mm*180mm");
        // Same IP as the current session: the session is kept, together with its status.
        if (selectedDevice != null && ip.equals(selectedDevice.deviceId)) {
            return;
        }
        selectedDevice = null;
        // The loop does not stop at a match, so if IPs are duplicated the last matching session
        // wins.
        for (CanonDeviceSession session : deviceList) {
            if (ip.equals(session.deviceId)) {
                selectedDevice = session;
            }
        }
        // An IP that was typed but never found in a search gets a bare session with an empty name,
        // which keeps its own status.
        if (selectedDevice == null) {
            selectedDevice = new CanonDeviceSession(new CanonPrintDeviceBase(ip, ""), null);
        }
    }

    /** The printer chosen from the search results. */
    public static void selectDevice(CustomPicCanonActivity activity, String deviceId) {
        // Stored in AppConfig and in the printIp preference; updateLayout then picks the matching
        // session from deviceList.
        AppConfig.printIp = deviceId;
        activity.tipHelper.savePreference(activity.getApplicationContext(), "printIp", deviceId);
        activity.updateLayout();
    }

    /** Where svae_img.jpg is written. */
    public String getSaveDirectory(Context context) {
        return PhotoPicker.folder(context, "print");
    }

    /** The folder of upload.jpg, the photo the user picked. */
    public static String getPhotoDir(Context context, Activity activity) {
        return PhotoPicker.folder(context, "photo");
    }

    /** Loads a photo (template = a picture from the gallery, by URL) into the photo view. */
    public void showPicture(Uri uri, boolean template) {
        // Templates are not rotated; picked photos take the rotation that PhotoPicker reads from
        // the URI.
        photoRotation = template ? 0 : PhotoPicker.rotation(uri);
        // Cleared so that the new picture does not inherit the previous one's moves and zoom.
        photoTouch.reset();
        PhotoPicker.load(this, uri, new CustomPicBitmapCallback(this, photoRotation));
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage) fills the picture. */
    public void loadTemplate() {
        // When takeTemplate returns null, the current picture stays as it is.
        Uri template = PhotoPicker.takeTemplate(targetHeight);
        if (template != null) {
            showPicture(template, true);
        }
    }

    /**
     * The listener is removed first so the outline is sized once rather than before every frame;
     * it is then laid out at previewWidth by previewHeight, centred.
     */
    @Override
    public boolean onPreDraw() {
        // the outline is shown at its own size, centred over the photo
        previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight, Gravity.CENTER));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK and data is handled; the photo loader runs only when
        // PhotoPicker.save returns true.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (PhotoPicker.save(this, data.getData(), getPhotoDir(this, this))) {
                new CustomPicCanonPhotoLoader(this).run();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return PhotoPicker.scaleBitmap(bitmap, scale);
    }

    public static Bitmap recolorBitmap(Bitmap bitmap, int color) {
        return PhotoPicker.tintBitmap(bitmap, color);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (disconnectWatcher == null) {
            // A new watcher is created on each resume and registered with this handler for link
            // messages; onStop unregisters it.
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
        // Checked on every resume, so a template picked in the gallery screen fills the picture on
        // return.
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
        // Drops queued messages, including a pending 1026, so no print starts after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (saveThread != null) {
            // Interrupting only sets the thread's interrupt flag; the compose task stops early
            // only if it checks that flag.
            saveThread.interrupt();
            saveThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back just closes this screen and returns to the screen that opened it.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Portrait is forced whatever orientation is requested.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // Same 750 dp design size as the tab screen, applied to the height because isBaseOnWidth
        // returns false.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
