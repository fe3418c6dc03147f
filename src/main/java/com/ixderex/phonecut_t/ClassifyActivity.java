/*
 * Main screen after login: the Home (category grid), Settings (machine) and Me (account) tabs in
 * one container, switched from a bottom bar. Each fragment is added once and then only shown or
 * hidden, so the grid and the settings keep their state across switches. The int extra "id" picks
 * the start tab (0 Home, 1 Settings, 2 Me); the Me tab's restarts (clear cache, restore defaults)
 * pass 2. onCreate also posts the usable-days warning.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.ui.listener.HomeFragment;
import app.ui.listener.MeFragment;
import app.ui.listener.SettingsFragment;
import app.ui.listener.ShapeCutHelper;
import app.ui.listener.UsableDaysCheckRunnable;
import app.util.DateUtils;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

/**
 * Keeps three tab fragments in layout_tab_content and turns link-state messages into toasts.
 * onCreate first checks the shared app state and restarts from the splash screen when the state is
 * missing or -1. Otherwise it binds the bottom bar, picks up any fragments the FragmentManager
 * restored, and opens the tab named in the intent. showTab is the one place tabs change: it
 * recolours the labels, hides every existing fragment, then shows or lazily adds the chosen one.
 * onResume attaches a disconnect watcher that feeds ClassifyHandler and onStop detaches it, while
 * the active flag makes the handler ignore messages whenever the screen is stopped.
 */
public class ClassifyActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public PreferenceHelper prefs = new PreferenceHelper();
    public TipHelper tipHelper;
    public ClassifyHandler handler;
    /**
     * Non-null only between onResume and onStop; onStop unregisters it and clears it, so the next
     * onResume attaches a new one.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;
    /**
     * Read by ClassifyHandler: false from onStop until the next onResume and after onDestroy, so
     * link messages arriving then change nothing and show no toast.
     */
    public boolean active = true;

    public LinearLayout homeLayout, setLayout, meLayout;
    public TextView homeText, setText, meText;
    /**
     * Each fragment reference stays null until its tab is first shown, or until onCreate finds it
     * among the fragments the FragmentManager restored.
     */
    public HomeFragment homeFragment;
    public SettingsFragment settingsFragment;
    public MeFragment meFragment;
    /**
     * The tab shown: 0 Home, 1 Settings, 2 Me.
     */
    public int tabIndex;

    /**
     * Everything after the state check depends on the holder being ready, so the splash branches
     * return before the layout, handler or fragments exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Has to come before setContentView below; Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered so that finishAll can close this screen; onDestroy removes it again.
        ActivityTracker.getInstance().addActivity(this);

        // state -1: restart from the splash screen, state 1: ready
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            int state = holder.state;
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            } else if (state == 1) {
                // Only state 1 applies the saved language; any state other than -1 or 1 leaves the
                // language as it is.
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_classify);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);

        tipHelper = new TipHelper(this);
        handler = new ClassifyHandler(this);

        homeLayout = findViewById(R.id.layout_tab_home);
        setLayout = findViewById(R.id.layout_tab_set);
        meLayout = findViewById(R.id.layout_tab_me);
        homeText = findViewById(R.id.tv_tab_home);
        setText = findViewById(R.id.tv_tab_set);
        meText = findViewById(R.id.tv_tab_me);
        homeLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

        // After the activity is recreated, the FragmentManager has already restored the tab
        // fragments, so they are picked up here; otherwise showTab would add a second copy of each
        // one.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof SettingsFragment) {
                settingsFragment = (SettingsFragment) fragment;
            } else if (fragment instanceof MeFragment) {
                meFragment = (MeFragment) fragment;
            }
        }
        // The extra defaults to 0, and showTab maps any value outside 0..2 back to Home.
        showTab(getIntent().getIntExtra("id", 0));

        // Posted rather than run at once, so the usable-days check runs on the main looper after
        // onCreate has returned.
        handler.post(new UsableDaysCheckRunnable(this));
    }

    @Override
    public void onClick(View v) {
        // Taps on the three tab layouts map to indexes 0, 1 and 2; any other view does nothing.
        switch (v.getId()) {
            case R.id.layout_tab_home:
                showTab(0);
                break;
            case R.id.layout_tab_set:
                showTab(1);
                break;
            case R.id.layout_tab_me:
                showTab(2);
                break;
        }
    }

    /**
     * Shows tab 0, 1 or 2 (any other index shows Home) and hides the others.
     */
    public final void showTab(int index) {
        // Example: an extra of 5 or -1 becomes 0, so only index 2 can reach the final else branch,
        // which is Me.
        if (index < 0 || index > 2) {
            index = 0;
        }
        tabIndex = index;
        // The chosen tab's label is drawn in #29caf6 and the other two in black.
        homeText.setTextColor(Color.parseColor(index == 0 ? "#29caf6" : "#000000"));
        setText.setTextColor(Color.parseColor(index == 1 ? "#29caf6" : "#000000"));
        meText.setTextColor(Color.parseColor(index == 2 ? "#29caf6" : "#000000"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment already added is hidden first, so at most one tab fragment is visible
        // after the commit.
        for (Fragment fragment : new Fragment[]{homeFragment, settingsFragment, meFragment}) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (index == 0) {
            // Created and added on first use only; after that the same instance is shown again,
            // with its views and state intact.
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.layout_tab_content, homeFragment);
            } else {
                transaction.show(homeFragment);
            }
        } else if (index == 1) {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
                transaction.add(R.id.layout_tab_content, settingsFragment);
            } else {
                transaction.show(settingsFragment);
            }
        } else {
            if (meFragment == null) {
                meFragment = new MeFragment();
                transaction.add(R.id.layout_tab_content, meFragment);
            } else {
                transaction.show(meFragment);
            }
        }
        // commit schedules the transaction, so the switch appears once the main thread runs it,
        // not during this call.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (disconnectWatcher == null) {
            // attachLink returns the watcher that posts link messages to handler; it is kept so
            // that onStop can unregister it.
            disconnectWatcher = ShapeCutHelper.attachLink(this, handler);
        }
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
        // handler is still null when onCreate took a splash restart path; otherwise this drops the
        // pending usable-days check and any queued link messages.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Splash and login are finished, so back leaves for the home screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only back is intercepted; every other key keeps its default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        // Back sends the user to the launcher in a new task and finishes this screen, instead of
        // returning to an earlier screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        return true;
    }

    @SuppressLint("HandlerLeak")
    public static class ClassifyHandler extends Handler {

        /**
         * Weak so that messages still queued do not keep a finished activity in memory; a cleared
         * reference makes handleMessage return early.
         */
        public WeakReference<ClassifyActivity> activityRef;

        public ClassifyHandler(ClassifyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClassifyActivity activity = activityRef.get();
            if (activity == null || !activity.active) {
                return;
            }
            switch (msg.what) {
                // Codes 0 and 1 record the Bluetooth link as down or up in AppConfig and toast the
                // change.
                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                case 6:
                    // For code 6 the payload is a String; only the exact text BREAK; marks Wi-Fi
                    // as lost, and any other text is ignored.
                    String text = (String) msg.obj;
                    if ("BREAK;".equals(text)) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced by portrait, so this screen cannot be turned.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // AndroidAutoSize lays this screen out as if it were 750 dp along the side chosen by
        // isBaseOnWidth.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        // false: the 750 dp design size applies to the screen height, not the width.
        return false;
    }
}
