/*
 * Sends a personalised back-film picture to the paired cloud print box. The user picks a photo or
 * a template and moves it over the model's outline; PreviewImageSaver composes the 1417x2126 page
 * (left_box180 strip plus the picture, rotated 180 degrees) into svae_img.jpg and hands its path,
 * with the box's name, id and key, to DeviceCommandSender (1017). The reply reports the result.
 * The box id is typed in tv_device_id's dialog and sent (1018); the box's key comes with its reply.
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
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.config.DeviceCommandSender;
import app.dialog.PopupDialog;
import app.ui.listener.BitmapLoadCallback;
import app.ui.listener.CloudBoxImageTarget;
import app.ui.listener.DeviceIdConfirmListener;
import app.ui.listener.ImageScaleLayoutListener;
import app.ui.listener.PhotoPicker;
import app.ui.listener.PhotoTouchListener;
import app.ui.listener.PreviewImageSaver;
import app.ui.listener.UploadImageChecker;
import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.ixderex.data.MembraneDataCutInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Follows the same measure, load and compose steps as the Canon print screen, but sends the page
 * to a cloud box instead of a printer. CustomPicCloudBoxHandler handles the link-state codes, the
 * measurement trigger 11, and the two box replies. Codes 1017 and 1018 are handled even while the
 * screen is stopped, so a late reply still closes the dialog or stores the id and key. A typed id
 * becomes AppConfig's deviceId and a saved preference only after the box replies with code 0.
 */
public class CustomPicCloudBoxActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public ImageView imageView;  // 照片
    public ImageView picView;    // 包膜轮廓
    public View imageLayout;

    /**
     * viewWidth and viewHeight are the measured preview size; case 11 copies them into areaWidth
     * and areaHeight, while loadTemplate and the print transform read viewWidth and viewHeight
     * directly.
     */
    public int viewWidth, viewHeight, areaWidth, areaHeight, picWidth, picHeight;
    public float widthScale, heightScale, baseScale, modelScaleX, modelScaleY;

    /**
     * sourceBitmap is the loaded photo; the print transform is scaled against its width or height.
     */
    public Bitmap sourceBitmap, cutBitmap, picBitmap, resultBitmap, boxBitmap;

    /**
     * Recomputed on each print press; null when no photo is loaded.
     */
    public Matrix transform;
    public MembraneDataCutInfo modelInfo;
    public String savePath;
    public String boxId; // the id last sent with 1018
    /**
     * 0 for templates, otherwise the rotation from PhotoPicker.rotation; 90 and 270 make the print
     * scale width-based.
     */
    public int photoRotation;

    /**
     * Compose thread from the last print press; onDestroy interrupts it.
     */
    public Thread saveThread;
    public Dialog loadingDialog;
    /**
     * One sender for the whole life of the screen.
     */
    public DeviceCommandSender deviceCommandSender = new DeviceCommandSender();
    public CustomPicCloudBoxHandler handler;
    public TipHelper tipHelper;
    public BluetoothDisconnectWatcher disconnectWatcher;
    public PhotoTouchListener photoTouch;
    /**
     * False while the screen is stopped; during that time the handler drops every message except
     * the box replies 1017 and 1018.
     */
    public boolean active = true;

    @SuppressLint("HandlerLeak")
    public static class CustomPicCloudBoxHandler extends Handler {
        public WeakReference<CustomPicCloudBoxActivity> activityRef;

        public CustomPicCloudBoxHandler(CustomPicCloudBoxActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomPicCloudBoxActivity activity = activityRef.get();
            // Replies 1017 and 1018 pass even while the screen is stopped, so loadingDialog is
            // still closed and a new id and key are still saved.
            if (activity == null || (!activity.active && msg.what != 1017 && msg.what != 1018)) {
                return;
            }
            switch (msg.what) {
                case 0:
                case 1:
                    activity.tipHelper.showLinkState(msg.what);
                    break;
                case 6:
                    // A Wi-Fi break arrives as code 6 with the text BREAK; and is shown as link
                    // state 3; any other text is ignored.
                    if ("BREAK;".equals(msg.obj)) {
                        activity.tipHelper.showLinkState(3);
                    }
                    break;
                case 11:
                    // the preview is measured: the photo and the outline can be scaled to it
                    activity.areaWidth = activity.viewWidth;
                    // Stored before the loaders run; the outline is then fetched by the model URL,
                    // and the saved photo and any pending template are loaded.
                    activity.areaHeight = activity.viewHeight;
                    Glide.with(activity).asBitmap().load(activity.modelInfo.getModelUrl()).into(new CloudBoxImageTarget(activity));
                    new UploadImageChecker(activity).run();
                    activity.loadTemplate();
                    break;
                case 1017: {
                    // the box's answer to the picture sent
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    boolean sent = false;
                    try {
                        // Success means the reply is JSON with code 0; for example {"code":1}, a
                        // missing code or text that is not JSON all give the failure toast.
                        sent = new JSONObject((String) msg.obj).getInt("code") == 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.tipHelper.showToast(activity.getString(sent ? R.string.tip_successful_operation : R.string.show_result_tip7));
                    break;
                }
                case 1018: {
                    // the box took the id: it and the key the box gives are kept for 1017
                    boolean set = false;
                    // set stays false on any parse error, so the stored id and key are left
                    // unchanged.
                    try {
                        JSONObject reply = new JSONObject((String) msg.obj);
                        set = reply.getInt("code") == 0;
                        if (set) {
                            // Stores boxId, the id that was sent, not a value taken from the
                            // reply.
                            AppConfig.getInstance().deviceId = activity.boxId;
                            activity.tipHelper.savePreference(activity.getApplicationContext(), "deviceID", activity.boxId);
                            // A reply without deviceKey keeps the key already stored.
                            if (reply.has("deviceKey")) {
                                AppConfig.getInstance().deviceKey = reply.getString("deviceKey");
                                activity.tipHelper.savePreference(activity.getApplicationContext(), "deviceKey", AppConfig.getInstance().deviceKey);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.tipHelper.showToast(activity.getString(set ? R.string.tip_successful_operation : R.string.show_result_tip7));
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
        setContentView(R.layout.activity_custom_pic_cloud_box);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        handler = new CustomPicCloudBoxHandler(this);

        imageLayout = findViewById(R.id.layout_preview);
        imageView = (ImageView) findViewById(R.id.iv_photo);
        picView = (ImageView) findViewById(R.id.iv_outline);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.tv_device_id).setOnClickListener(this);
        findViewById(R.id.bt_photo).setOnClickListener(this);
        findViewById(R.id.bt_template).setOnClickListener(this);
        findViewById(R.id.bt_print).setOnClickListener(this);
        // photoTouch holds the user's moves and zoom; handleImageUri resets it for each picture,
        // and print turns it into the transform.
        photoTouch = new PhotoTouchListener(imageView);
        imageView.setOnTouchListener(photoTouch);

        // Read once from the intent; case 11 loads the outline from its model URL.
        modelInfo = (MembraneDataCutInfo) getIntent().getSerializableExtra("MEMBRANE_CUT_DATA");
        // The rest of the setup waits for the preview container's layout, which
        // ImageScaleLayoutListener observes.
        imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ImageScaleLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_device_id: {
                PopupDialog dialog = new PopupDialog(this);
                dialog.titleText.setText(R.string.label_device_id);
                // Prefilled with the current id; DeviceIdConfirmListener takes the typed value.
                dialog.editText.setText(AppConfig.getInstance().deviceId);
                dialog.confirmButton.setOnClickListener(new DeviceIdConfirmListener(this, dialog, dialog.editText));
                // Cancel only closes the dialog; the stored id is not touched.
                dialog.cancelButton.setOnClickListener(v1 -> dialog.dismiss());
                dialog.show();
                break;
            }
            case R.id.bt_photo:
                PhotoPicker.pick(this);
                break;
            case R.id.bt_template:
                startActivity(new Intent(this, PhotoGalleryActivity.class));
                break;
            // The transform's first argument compares the view with the photo: for example,
            // viewHeight 1000 and a photo 2000 px high give 1000/2000 = 0.5. A photo turned 90 or
            // 270 degrees is compared by width instead, and with no photo the transform is null.
            case R.id.bt_print:
                // the photo, moved and zoomed as on the screen
                transform = sourceBitmap == null ? null : photoTouch.toPage(photoRotation == 90 || photoRotation == 270
                        ? viewWidth / (float) sourceBitmap.getWidth() : viewHeight / (float) sourceBitmap.getHeight(), heightScale);
                // Stays up until the 1017 reply closes it.
                loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", false);
                loadingDialog.show();
                // PreviewImageSaver composes the page and hands it on from its own thread, away
                // from the main thread.
                saveThread = new Thread(new PreviewImageSaver(this));
                saveThread.start();
                break;
            default:
                break;
        }
    }

    /** Where svae_img.jpg is written. */
    public String getSaveDir(Context context) {
        return PhotoPicker.folder(context, "print");
    }

    /** The folder of upload.jpg, the photo the user picked. */
    public static String getUploadDirectory(Context context, Activity activity) {
        return PhotoPicker.folder(context, "photo");
    }

    /** Loads a photo (template = a picture from the gallery, by URL) into the photo view. */
    public void handleImageUri(Uri uri, boolean template) {
        // Templates are not rotated; picked photos take the rotation that PhotoPicker reads from
        // the URI.
        photoRotation = template ? 0 : PhotoPicker.rotation(uri);
        // Cleared so that the new picture does not inherit the previous one's moves and zoom.
        photoTouch.reset();
        PhotoPicker.load(this, uri, new BitmapLoadCallback(this, photoRotation));
    }

    /** A template chosen in SeriesImagesActivity (AppConfig.selectedImage) fills the picture. */
    public void loadTemplate() {
        // Called from onResume and from case 11; when takeTemplate returns null the current
        // picture stays.
        Uri template = PhotoPicker.takeTemplate(viewHeight);
        if (template != null) {
            handleImageUri(template, true);
        }
    }

    /**
     * The listener is removed first so the outline is sized once; it is then laid out at picWidth
     * by picHeight, centred over the photo.
     */
    @Override
    public boolean onPreDraw() {
        // the outline is shown at its own size, centred over the photo
        picView.getViewTreeObserver().removeOnPreDrawListener(this);
        picView.setLayoutParams(new FrameLayout.LayoutParams(picWidth, picHeight, Gravity.CENTER));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK and data is handled; UploadImageChecker runs only when
        // PhotoPicker.save returns true.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (PhotoPicker.save(this, data.getData(), getUploadDirectory(this, this))) {
                new UploadImageChecker(this).run();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return PhotoPicker.scaleBitmap(bitmap, scale);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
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
        // Drops queued messages, including a box reply that has not been handled yet.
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
        // Same 750 dp design size as the other screens, applied to the height because
        // isBaseOnWidth returns false.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
