/*
 * Shows a statistics screen with two tabs, a day view backed by DayRecordFragment and a range view
 * backed by RecordRangeFragment, switched by taps on two header layouts. onCreate checks the
 * AppContextHolder state, builds the view, picks up any fragments the FragmentManager restored,
 * and then opens the day tab. Each tab switch hides both fragments and then adds or shows the
 * chosen one in R.id.content within a single transaction. Between onResume and onStop a
 * BluetoothDisconnectWatcher is registered with the static handler. Messages that handler
 * processes update the shared AppConfig connection flags and show toasts, but only while the
 * screen is resumed.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import app.util.DateUtils;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.ui.listener.DayRecordFragment;
import app.ui.listener.RecordRangeFragment;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class CutStatisticsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public LinearLayout layoutDay, layoutMonth, layoutBack;
    public Fragment dayFragment;
    public Fragment monthFragment;
    public TextView dayText, monthText;
    public TipHelper tipPresenter;
    // Created in onCreate and given to each new disconnect watcher; its message queue is emptied
    // in onDestroy.
    public CutStatisticsHandler handler;

    public Dialog dialog;
    // Read by CutStatisticsHandler to drop messages while the screen is not in the foreground; it
    // starts true, so messages arriving between onCreate and onResume are still handled.
    public boolean isResumed = true;
    public BluetoothDisconnectWatcher disconnectWatcher;

    @Override
    public void onClick(View v) {
        // layout_mooth is the range tab: its label turns blue and its underline is selected, while
        // the day tab reverts to black and unselected.
        if (v.getId() == R.id.layout_mooth) {
            dayText.setTextColor(Color.parseColor("#000000"));
            monthText.setTextColor(Color.parseColor("#29caf6"));
            layoutMonth.setBackground(getDrawable(R.drawable.exit_line_select));
            layoutDay.setBackground(getDrawable(R.drawable.exit_line_unselect));
            // Both fragments are hidden first, so that after commit only the chosen one is
            // visible, whichever tab was active before.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (dayFragment != null) {
                fragmentTransaction.hide(dayFragment);
            }
            if (monthFragment != null) {
                fragmentTransaction.hide(monthFragment);
            }
            // The range fragment is created on first selection only and kept afterwards, so later
            // switches just show it again with its state intact.
            if (monthFragment == null){
                monthFragment = new RecordRangeFragment();
                fragmentTransaction.add(R.id.content, monthFragment);
            }else {
                fragmentTransaction.show(monthFragment);
            }
            fragmentTransaction.commit();
        }else if (v.getId() == R.id.layout_day) {
            showDayTab();
        }else if (v.getId() == R.id.layout_back){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered with ActivityTracker so finishAll can close this screen; it is removed again
        // in onDestroy.
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder holder = AppContextHolder.instance;
        if (holder != null) {
            int curModel = holder.state;
            // State -1, like a missing holder, closes every tracked activity and restarts at
            // SplashActivity; state 1 applies the language setting through DateUtils before the
            // layout is inflated.
            if (curModel == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            } else if (curModel == 1){
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // finish() only schedules the close, so the view setup below still runs for this instance.
        setContentView(R.layout.activity_cut_statistics);
        AppInitializer.getInstance().init(getApplicationContext(), CutStatisticsActivity.this);

        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        tipPresenter = new TipHelper(this);
        handler = new CutStatisticsHandler(this);
        dayText = findViewById(R.id.tv_day);
        monthText = findViewById(R.id.tv_mooth);
        layoutBack = findViewById(R.id.layout_back);
        layoutDay = findViewById(R.id.layout_day);
        layoutMonth = findViewById(R.id.layout_mooth);

        layoutDay.setOnClickListener(this);
        layoutMonth.setOnClickListener(this);
        layoutBack.setOnClickListener(this);

        // After recreation the FragmentManager re-adds the old fragments itself; adopting them
        // here keeps showDayTab and the range branch from adding a second copy to R.id.content.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof DayRecordFragment) {
                dayFragment = restored;
            } else if (restored instanceof RecordRangeFragment) {
                monthFragment = restored;
            }
        }
        // The day tab is always the one shown at start, even if the range tab was active before
        // recreation.
        showDayTab();
    }

    // Mirror of the range branch in onClick: highlights the day tab, then hides both fragments and
    // lazily creates or shows DayRecordFragment.
    @SuppressLint("NewApi")
    public final void showDayTab() {
        dayText.setTextColor(Color.parseColor("#29caf6"));
        monthText.setTextColor(Color.parseColor("#000000"));
        layoutMonth.setBackground(getDrawable(R.drawable.exit_line_unselect));
        layoutDay.setBackground(getDrawable(R.drawable.exit_line_select));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (dayFragment != null) {
            fragmentTransaction.hide(dayFragment);
        }
        if (monthFragment != null) {
            fragmentTransaction.hide(monthFragment);
        }
        if (dayFragment == null){
            dayFragment = new DayRecordFragment();
            fragmentTransaction.add(R.id.content, dayFragment);
        }else {
            fragmentTransaction.show(dayFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        ActivityTracker.getInstance().removeActivity(this);
        // A dialog still showing at destroy is cancelled so its window does not outlive the
        // activity.
        if (dialog!= null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        if(handler != null){
            // Passing null removes every pending callback and message, so none is delivered after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back closes the screen directly; returning true consumes the key so the default handling
        // does not run as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A new watcher is made on resume when none is held and is released in onStop, so
        // registrations stay paired.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop, so the handler ignores messages while the screen is hidden.
        isResumed = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored: any call locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        // AutoSize scales this screen against a 750 dp design size; because isBaseOnWidth returns
        // false, that size is measured along the height.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    // Static and holding only a weak reference, so a queued message does not keep a finished
    // activity in memory.
    @SuppressLint("HandlerLeak")
    public static class CutStatisticsHandler extends Handler {

        public WeakReference<CutStatisticsActivity> activityRef;
        public CutStatisticsHandler(CutStatisticsActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Returns once the activity has been collected; the check after the second get also
            // guards against it being cleared between the two reads.
            if (activityRef.get() == null) {
                return;
            }
            CutStatisticsActivity activity = activityRef.get();
            if (activity == null || !activity.isResumed) {
                return;
            }
            // 0: Bluetooth disconnected, 1: Bluetooth connected, 6: message from the device
            switch (message.what) {
                case 1:
                    // The flag is shared through AppConfig; FactorySetActivity reads the same flag
                    // to decide whether commands may be sent.
                    AppConfig.getInstance().bleConnected = true;
                    activity.tipPresenter.showToast(activity.getString(R.string.tip_ble_connected));
                    break;

                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.tipPresenter.showToast(activity.getString(R.string.tip_ble_close));
                    break;

                case 6:
                    String string = (String) message.obj;
                    // Only the exact text BREAK; marks Wi-Fi as lost; any other device message is
                    // ignored on this screen.
                    if (string.equals("BREAK;")) {
                        AppConfig.getInstance().wifiConnected = false;
                        activity.tipPresenter.showToast(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
            }
        }
    }
}
