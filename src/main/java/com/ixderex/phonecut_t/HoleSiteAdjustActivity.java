/*
 * Lets the user step the stored hole-position, clamping, A/B Y offset and force settings up or
 * down with buttons. Each change is written straight into PreferenceStore, and each offset is
 * shown as its stored integer divided by 40. onCreate checks the app state, binds the views and
 * fills the texts, and onClick routes every button and header layout by view id. The right header
 * opens a name dialog handled by HoleSiteAdjustSaveListener, and the default header lists the
 * cached records from AppConfig. Between onResume and onStop a BluetoothDisconnectWatcher posts
 * connection messages to HoleSiteHandler, which toasts only while the resumed flag is true.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listener.HoleSiteAdjustSaveListener;
import app.ui.listener.HoleSiteApplyListener;
import app.ui.listener.HoleSiteDialogDismissListener;
import app.ui.listener.HoleSiteEmptyClickListener;
import app.ui.listener.HoleSitePresetListener;
import app.util.DateUtils;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.PreferenceStore;
import app.config.TipHelper;
import app.dialog.PasswordDialog;

import com.alibaba.fastjson.JSON;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HoleSiteAdjustActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    public NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Holds the most recent value string set on a TextView; every load in onCreate and every step
     * in onClick overwrites it.
     */
    public String lastText;
    public BluetoothDisconnectWatcher disconnectWatcher;
    /**
     * Set true in onResume and false in onStop and onDestroy; HoleSiteHandler drops every message
     * while it is false, so a stopped screen shows no toasts.
     */
    public boolean resumed = true;// 是否还在运行
    /**
     * Created in onCreate and passed to each new BluetoothDisconnectWatcher in onResume as the
     * target for connection messages.
     */
    public HoleSiteHandler handler;
    /**
     * Every adjustable value lives here as an integer, and onClick reads and writes through it, so
     * each step is stored at once without a separate save.
     */
    public PreferenceStore settings;

    @SuppressLint("HandlerLeak")
    public static class HoleSiteHandler extends Handler {
        public WeakReference<HoleSiteAdjustActivity> activityRef;

        public HoleSiteHandler(HoleSiteAdjustActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (this.activityRef.get() == null) {
                return;
            }
            HoleSiteAdjustActivity activity = activityRef.get();
            if (activity == null || !activity.resumed) {//说明当前Activity已经不再运行了
                return;
            }
            // Codes 0 and 1 set the shared Bluetooth flag false or true and toast the change, code
            // 6 handles Wi-Fi, and any other code is ignored.
            switch (msg.what) {
                case 0: //BT_CLOSE
                    AppConfig.getInstance().bleConnected = false;
                    activity.toaster.showToast(activity.getString(R.string.tip_ble_close));//提示：蓝牙断开
                    break;
                case 1: //BT_CONNECTED
                    AppConfig.getInstance().bleConnected = true;
                    activity.toaster.showToast(activity.getString(R.string.tip_ble_connected));//提示：蓝牙连接成功
                    break;
                case 6://WIFI_MESSAGE:
                    // msg.obj must be a String or the cast throws; only an exact match of "BREAK;"
                    // clears the Wi-Fi flag, and other Wi-Fi messages are ignored.
                    if (((String) msg.obj).equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;//如果是关闭wifi那么标记标记为wifi还没有测试成功
                        activity.toaster.showToast(activity.getString(R.string.tip_wifi_close));//提示：无线断开
                    }
                    break;
            }
        }
    }

    /**
     * Names for the restore dialog, rebuilt on each tap of the default layout; index 0 is always
     * the fixed entry "1".
     */
    public List<String> recordNames = new ArrayList<>();
    /**
     * App-private files directory path, which clearAdjustRecords uses to find the record file it
     * deletes.
     */
    public String filesDir;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public LinearLayout defaultLayout;
    public Button x1LessButton;
    public Button x2LessButton;
    public Button y1LessButton;
    public Button y2LessButton;
    public Button x1AddButton;
    public Button x2AddButton;
    public Button y1AddButton;
    public Button y2AddButton;
    public Button aYOffsetLessButton;
    public Button bYOffsetLessButton;
    public Button aYOffsetAddButton;
    public Button bYOffsetAddButton;
    public Button forceLessButton;
    public Button forceAddButton;

    public TextView x1Text;
    public TextView x2Text;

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
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
    }

    public TextView y1Text;
    public TextView y2Text;
    public TextView aYOffsetText;
    public TextView bYOffsetText;
    public TextView forceText;
    /**
     * Hidden when auto knife is on, which takes the force buttons out of view.
     */
    public LinearLayout forceLayout;

    public TipHelper toaster;
    /**
     * Replaced by a new PasswordDialog on every tap of the right layout.
     */
    public PasswordDialog inputDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置该界面保持常亮
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部导航
        // Registering with ActivityTracker lets finishAll close this screen; onDestroy removes it
        // again.
        ActivityTracker.getInstance().addActivity(this);
        // With no app context holder, or with status -1, every tracked activity is closed and the
        // app restarts from the splash screen; status 1 only reapplies the language, and other
        // statuses add nothing.
        if (AppContextHolder.instance != null) {
            if (AppContextHolder.instance.state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (AppContextHolder.instance.state == 1) {
                DateUtils.initLanguage(this);// 初始化语言
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // finish() does not stop onCreate, so this setup still runs after the branch above, and
        // the view lookups below depend on this layout.
        setContentView(R.layout.activity_hole_site_adjust);
        AppInitializer.getInstance().init(this.getApplicationContext(), this);// 初始化有关app参数
        DateUtils.setContentFitsSystemWindows(this, true);// 状态栏会根据根布局自动调整颜色
        DateUtils.setTransparentStatusBar(this);// 设置状态状态栏为半透明
        toaster = new TipHelper(this);// 初始化提示
        // Must exist before onResume, which hands it to the watcher.
        handler = new HoleSiteHandler(this);// 初始化消息队列
        filesDir = this.getFilesDir().toString();// 获取存放路径
        settings = new PreferenceStore(this.getApplicationContext());// 存储的键值对

        leftLayout = findViewById(R.id.layout_left);
        rightLayout = findViewById(R.id.layout_right);
        defaultLayout = findViewById(R.id.layout_default);
        x1LessButton = findViewById(R.id.bt_x1_less);
        x2LessButton = findViewById(R.id.bt_x2_less);
        y1LessButton = findViewById(R.id.bt_y1_less);
        y2LessButton = findViewById(R.id.bt_y2_less);
        x1AddButton = findViewById(R.id.bt_x1_add);
        x2AddButton = findViewById(R.id.bt_x2_add);
        y1AddButton = findViewById(R.id.bt_y1_add);
        y2AddButton = findViewById(R.id.bt_y2_add);
        aYOffsetAddButton = findViewById(R.id.bt_a_y_offset_add);
        bYOffsetAddButton = findViewById(R.id.bt_b_y_offset_add);
        aYOffsetLessButton = findViewById(R.id.bt_a_y_offset_less);
        bYOffsetLessButton = findViewById(R.id.bt_b_y_offset_less);
        forceLessButton = findViewById(R.id.bt_force_less);
        forceAddButton = findViewById(R.id.bt_force_add);

        x1Text = findViewById(R.id.tv_x1);
        x2Text = findViewById(R.id.tv_x2);
        y1Text = findViewById(R.id.tv_y1);
        y2Text = findViewById(R.id.tv_y2);
        aYOffsetText = findViewById(R.id.tv_a_y_offset);
        bYOffsetText = findViewById(R.id.tv_b_y_offset);
        forceText = findViewById(R.id.tv_force);
        forceLayout = findViewById(R.id.layout_set_force);

        // All value buttons and the three header layouts share this activity as their listener,
        // and onClick tells them apart by view id.
        x1LessButton.setOnClickListener(this);
        x2LessButton.setOnClickListener(this);
        y1LessButton.setOnClickListener(this);
        y2LessButton.setOnClickListener(this);

        x1AddButton.setOnClickListener(this);
        x2AddButton.setOnClickListener(this);
        y1AddButton.setOnClickListener(this);
        y2AddButton.setOnClickListener(this);

        forceLessButton.setOnClickListener(this);
        forceAddButton.setOnClickListener(this);
        aYOffsetAddButton.setOnClickListener(this);
        bYOffsetAddButton.setOnClickListener(this);
        aYOffsetLessButton.setOnClickListener(this);
        bYOffsetLessButton.setOnClickListener(this);

        leftLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        numberFormat.setMaximumFractionDigits(2);
        // 保留2位小数点
        lastText = String.valueOf(settings.getXHolePositionTension() / 40.0f);
        x1Text.setText(lastText);
        lastText = String.valueOf(settings.getYHolePositionTension() / 40.0f);
        y1Text.setText(lastText);
        lastText = String.valueOf(settings.getAYOffset() / 40.0f);
        aYOffsetText.setText(lastText);
        lastText = String.valueOf(settings.getBYOffset() / 40.0f);
        bYOffsetText.setText(lastText);

        lastText = String.valueOf(settings.getXClampingOffset() / 40.0f);
        x2Text.setText(lastText);
        lastText = String.valueOf(settings.getYClampingOffset() / 40.0f);
        y2Text.setText(lastText);
        // Force is shown as the raw integer, without the division by 40.
        forceText.setText("" + settings.getHoleSiteForce());
        // With auto knife on, the force row is hidden, so its buttons cannot be tapped even though
        // listeners are attached.
        if (settings.isAutoKnife()) {
            forceLayout.setVisibility(View.GONE);
        } else {
            forceLayout.setVisibility(View.VISIBLE);
            forceLessButton.setOnClickListener(this);
            forceAddButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each plus or minus branch reads the stored value, writes it back changed by 2, then
        // reads it again for the text, so the display shows what the store returns. A step of 2
        // moves the display by 0.05: stored 10 (0.25) becomes 12 (0.3). These offsets have no
        // upper or lower bound here.
        int id = v.getId();
        if (id == R.id.bt_x1_less) {
            settings.setXHolePositionTension(settings.getXHolePositionTension() - 2);
            lastText = String.valueOf(settings.getXHolePositionTension() / 40.0f);
            x1Text.setText(lastText);
        } else if (id == R.id.bt_x2_less) {
            settings.setXClampingOffset(settings.getXClampingOffset() - 2);
            lastText = String.valueOf(settings.getXClampingOffset() / 40.0f);
            x2Text.setText(lastText);
        } else if (id == R.id.bt_y1_less) {
            settings.setYHolePositionTension(settings.getYHolePositionTension() - 2);
            lastText = String.valueOf(settings.getYHolePositionTension() / 40.0f);
            y1Text.setText(lastText);
        } else if (id == R.id.bt_y2_less) {
            settings.setYClampingOffset(settings.getYClampingOffset() - 2);
            lastText = String.valueOf(settings.getYClampingOffset() / 40.0f);
            y2Text.setText(lastText);
        } else if (id == R.id.bt_x1_add) {
            settings.setXHolePositionTension(settings.getXHolePositionTension() + 2);
            lastText = String.valueOf(settings.getXHolePositionTension() / 40.0f);
            x1Text.setText(lastText);
        } else if (id == R.id.bt_x2_add) {
            settings.setXClampingOffset(settings.getXClampingOffset() + 2);
            lastText = String.valueOf(settings.getXClampingOffset() / 40.0f);
            x2Text.setText(lastText);
        } else if (id == R.id.bt_y1_add) {
            settings.setYHolePositionTension(settings.getYHolePositionTension() + 2);
            lastText = String.valueOf(settings.getYHolePositionTension() / 40.0f);
            y1Text.setText(lastText);
        } else if (id == R.id.bt_y2_add) {
            settings.setYClampingOffset(settings.getYClampingOffset() + 2);
            lastText = String.valueOf(settings.getYClampingOffset() / 40.0f);
            y2Text.setText(lastText);
        } else if (id == R.id.bt_force_less) {
            // Force moves in steps of 10 and this button never takes it below 10: 20 becomes 10,
            // and at 10 a tap does nothing.
            int force = settings.getHoleSiteForce();
            if (force > 10) {
                force -= 10;
                settings.setHoleSiteForce(force);
                forceText.setText("" + settings.getHoleSiteForce());
            }
        } else if (id == R.id.bt_force_add) {
            int force = settings.getHoleSiteForce();
            // Adding stops once force is 990 or more: 980 becomes 990, and a further tap is
            // ignored.
            if (force < 990) {
                force += 10;
                settings.setHoleSiteForce(force);
                forceText.setText("" + settings.getHoleSiteForce());
            }
        } else if (id == R.id.bt_a_y_offset_add) {
            settings.setAYOffset(settings.getAYOffset() + 2);
            lastText = String.valueOf(settings.getAYOffset() / 40.0f);
            aYOffsetText.setText(lastText);
        } else if (id == R.id.bt_b_y_offset_add) {
            settings.setBYOffset(settings.getBYOffset() + 2);
            lastText = String.valueOf(settings.getBYOffset() / 40.0f);
            bYOffsetText.setText(lastText);
        } else if (id == R.id.bt_a_y_offset_less) {
            settings.setAYOffset(settings.getAYOffset() - 2);
            lastText = String.valueOf(settings.getAYOffset() / 40.0f);
            aYOffsetText.setText(lastText);
        } else if (id == R.id.bt_b_y_offset_less) {
            settings.setBYOffset(settings.getBYOffset() - 2);
            lastText = String.valueOf(settings.getBYOffset() / 40.0f);
            bYOffsetText.setText(lastText);
        } else if (id == R.id.layout_left) {
            // Closing needs no save step, because every change was already written to the store.
            this.finish();
        } else if (id == R.id.layout_right) {
            // The save listener gets the dialog's input field so it can read the entered name, and
            // cancel goes to the dismiss listener.
            inputDialog = new PasswordDialog(this);
            inputDialog.confirmButton.setOnClickListener(new HoleSiteAdjustSaveListener(this, inputDialog.editText));
            inputDialog.cancelButton.setOnClickListener(new HoleSiteDialogDismissListener(this));
            inputDialog.titleText.setText(getString(R.string.input_name_tip));
            inputDialog.show();
        } else if (id == R.id.layout_default) {
            // Builds the restore dialog's item list from the cached records.
            recordNames.clear();
            List<String> names = new ArrayList<>();
            names.clear();
            // The fixed entry "1" comes before the saved names, so n cached names give n+1 items.
            names.add("1");
            if (AppConfig.getInstance().adjustNameList != null && AppConfig.getInstance().adjustNameList.size() > 0) {
                for (int i = 0; i < AppConfig.getInstance().adjustNameList.size(); i++) {
                    try {
                        // Each cached record is parsed as a JSON string and its "name" field is
                        // listed; a record that fails to parse is logged and skipped, leaving one
                        // fewer name than records.
                        names.add(JSON.parseObject(AppConfig.getInstance().adjustNameList.get(i)).getString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            recordNames = names;
            if (recordNames.size() > 0) {
                String[] namesArray = recordNames.toArray(new String[recordNames.size()]);
                // The negative button is the clear-records action and the positive button is
                // cancel. Item taps go to HoleSitePresetListener, which receives the tapped index.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.restore_default)).setNegativeButton(this.getString(R.string.clear_record), new HoleSiteApplyListener(this)).setPositiveButton(this.getString(R.string.cancel), new HoleSiteEmptyClickListener(this)).setItems(namesArray, new HoleSitePresetListener(this)).show();
                // Size and button styling are applied after show(), because AlertDialog creates
                // its buttons only when shown and getButton would return null before that.
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();  //获取dialog布局的参数
                // Width and height are in pixels: 520 by 800.
                layoutParams.width = 520;
                layoutParams.height = 800;
                dialog.getWindow().setAttributes(layoutParams);
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setHeight(65);
                btnPositive.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                toaster.showToast(getString(R.string.no_record));
            }
        }
    }

    /**
     * 清空校准记录
     */
    public static void clearAdjustRecords(HoleSiteAdjustActivity activity) {
        //清空缓存
        AppConfig.getInstance().adjustNameList.clear();
        // Empties the shared cache list, then deletes the adjust_name file in filesDir through the
        // toaster helper. Both fields are set in onCreate, so this must only run after onCreate
        // has completed.
        activity.toaster.deleteFile(activity.filesDir, "adjust_name");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A new watcher is created on resume unless one is still registered, paired with the
        // unregister call in onStop.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag makes the handler drop any message that is already queued.
        resumed = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);// 移除所有在该队列里的消息
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true, so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下是否是Back健
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
