/*
 * Shows saved cut entries in a two-column grid, split across four tabs A to D by the suffix of
 * each membrane name. Entries come from the file collection in the app files directory, one JSON
 * object per line. The file is read shortly after onCreate and again on each resume once entries
 * are loaded, and a load that yields nothing deletes the file. allList holds every parsed entry,
 * and filterList copies the matching ones into filteredList, which backs the adapter. The selected
 * tab is kept in AppConfig.collectionTab so every reload filters the same tab. CollectionHandler
 * turns connection and request codes into toasts only while active is true.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CutInfoAdapter;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.RecyclerTouchListener;
import app.config.SpaceItemDecoration;
import app.config.TipHelper;
import app.ui.listener.CollectionActivityListener;
import app.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.ixderex.data.MembraneDataCutInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

@SuppressLint("HandlerLeak")
public class CollectionActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    public LinearLayout backLayout;
    public RecyclerView recyclerView;
    public CutInfoAdapter adapter;


    public Button tabA;
    public Button tabB;
    public Button tabC;
    public Button tabD;
    /**
     * Given to the adapter in onCreate. filterList clears and refills this same instance instead
     * of assigning a new list, then notifies the adapter.
     */
    public List<MembraneDataCutInfo> filteredList;
    /**
     * Every entry parsed from the collection file. Each load clears it first, so it always mirrors
     * the file as last read.
     */
    public List<MembraneDataCutInfo> allList;
    public CollectionHandler handler;
    public TipHelper toastHelper;

    /**
     * App files directory path set in onCreate; both loads look for the collection file inside it.
     */
    public String dataDir;
    public Dialog progressDialog;
    /**
     * False after onStop or onDestroy until the next onResume; CollectionHandler ignores every
     * message while it is false.
     */
    public boolean active;
    public boolean loading;
    public BluetoothDisconnectWatcher disconnectWatcher;

    /**
     * Both lists are created before onCreate, so the adapter and the loaders always receive
     * non-null lists.
     */
    public CollectionActivity() {
        this.active = true;
        this.loading = false;
        this.filteredList = new ArrayList<MembraneDataCutInfo>();
        this.allList = new ArrayList<MembraneDataCutInfo>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering with ActivityTracker lets finishAll close this screen too; onDestroy removes
        // it again.
        ActivityTracker.getInstance().addActivity(this);
        // state -1: restart from the splash screen, state 1: ready
        AppContextHolder holder = AppContextHolder.instance;
        // With no holder, or with state -1, every tracked activity is finished and the splash
        // screen is started; state 1 only loads the language setting.
        if (holder != null) {
            int state = holder.state;
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                this.finish();
            } else if (state == 1) {
                DateUtils.initLanguage(this);
            }
        } else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
        }
        setContentView(R.layout.activity_collection);
        AppInitializer.getInstance().init(this.getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        this.toastHelper = new TipHelper(this);
        this.handler = new CollectionHandler(this);
        this.dataDir = this.getFilesDir().toString();

        this.recyclerView = findViewById(R.id.recycler_view);
        // Span count 2 places entries two per row.
        this.recyclerView.setLayoutManager((RecyclerView.LayoutManager)new GridLayoutManager((Context)this, 2));
        this.recyclerView.addItemDecoration(new SpaceItemDecoration());

        this.backLayout = findViewById(R.id.layout_back);

        tabA = findViewById(R.id.bt_a);
        tabB = findViewById(R.id.bt_b);
        tabC = findViewById(R.id.bt_c);
        tabD = findViewById(R.id.bt_d);

        tabA.setOnClickListener(this);
        tabB.setOnClickListener(this);
        tabC.setOnClickListener(this);
        tabD.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);

        // The tab is reset to 1 on every create, so the switch always highlights tab A and the
        // first load filters for the -A suffix.
        AppConfig.getInstance().collectionTab = 1;
        switch (AppConfig.getInstance().collectionTab) {
            case 1:
                this.highlightTab(this.tabA);
                break;
            case 2:
                this.highlightTab(this.tabB);
                break;
            case 3:
                this.highlightTab(this.tabC);
                break;
            case 4:
                this.highlightTab(this.tabD);
                break;
        }
        this.allList.clear();
        // The adapter is built on the still-empty filteredList, so entries appear only after the
        // delayed load calls filterList.
        this.adapter = new CutInfoAdapter(this, this.filteredList);
        this.recyclerView.setAdapter((RecyclerView.Adapter)this.adapter);

        this.recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener)new RecyclerTouchListener((Context)this, this.recyclerView, new CollectionActivityListener(this)));

        // Waits about 100 ms on a background thread, then reads and parses the file inside
        // runOnUiThread. allList, filteredList and the adapter therefore change only on the UI
        // thread.
        AsyncTask.execute(() -> {
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            this.runOnUiThread(() -> {
                String mPath = this.dataDir;

                String fileName = "collection";
                this.allList.clear();
                try {
                    File filePath = new File(mPath, fileName);
                    // A missing file is only logged. allList stays empty, which leads to the
                    // delete below.
                    if (filePath.isFile() && filePath.exists()) {
                        String lineTxt;
                        InputStreamReader read = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
                        BufferedReader bufferedReader = new BufferedReader(read);
                        MembraneDataCutInfo collectionInfo;
                        // Each line must be a single JSON MembraneDataCutInfo. An exception ends
                        // the loop and keeps the entries read before it; for example, a bad third
                        // line leaves two entries.
                        while ((lineTxt = bufferedReader.readLine()) != null) {
                            collectionInfo = JSON.parseObject(lineTxt, MembraneDataCutInfo.class);
                            this.allList.add(collectionInfo);
                        }
                        read.close();
                        bufferedReader.close();
                    }
                    else {
                        Log.e("Login", "can not find file:collection");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero entries, from a missing, empty or unreadable file, removes the collection
                // file through TipHelper.deleteFile.
                if (this.allList.size() == 0) {
                    this.toastHelper.deleteFile(mPath, "collection");
                }
                // Uses the stored tab, which onCreate has just set to 1.
                this.filterList(AppConfig.getInstance().collectionTab);
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
        if (this.handler != null) {
            // Removes queued messages so none are handled after the activity is destroyed.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int inKeyCode, KeyEvent inEvent) {
        if (inKeyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the default back handling from running after finish.
            this.finish();
            return true;
        }
        return super.onKeyDown(inKeyCode, inEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.loading = false;
        this.active = true;
        // The null check prevents a second registration when the activity resumes after a pause
        // without onStop; onStop unregisters the watcher and nulls it.
        if (this.disconnectWatcher == null) {
            this.disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            this.disconnectWatcher.register();
        }
        // Reloads only when entries are already loaded. Right after onCreate, allList is still
        // empty unless the delayed first load has already finished. While the list is empty,
        // resuming does not re-read the file.
        if (this.allList != null && this.allList.size() > 0) {
            AsyncTask.execute(() -> {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

                this.runOnUiThread(() -> {
                    String mPath = this.dataDir;

                    String fileName = "collection";
                    // Same read, parse, delete-if-empty and filter steps as in onCreate. Clearing
                    // first keeps the re-read from duplicating entries.
                    this.allList.clear();
                    try {
                        File filePath = new File(mPath, fileName);
                        if (filePath.isFile() && filePath.exists()) {
                            String lineTxt;
                            InputStreamReader read = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
                            BufferedReader bufferedReader = new BufferedReader(read);
                            MembraneDataCutInfo collectionInfo;
                            while ((lineTxt = bufferedReader.readLine()) != null) {
                                collectionInfo = JSON.parseObject(lineTxt, MembraneDataCutInfo.class);
                                this.allList.add(collectionInfo);
                            }
                            read.close();
                            bufferedReader.close();
                        }
                        else {
                            Log.e("Login", "can not find file:collection");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (this.allList.size() == 0) {
                        this.toastHelper.deleteFile(mPath, "collection");
                    }
                    // Filters with the stored tab, which selectTab may have changed since
                    // onCreate, so the grid stays on the tab the user picked.
                    this.filterList(AppConfig.getInstance().collectionTab);
                });
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.active = false;
        if (this.disconnectWatcher != null) {
            this.disconnectWatcher.unregister();
            this.disconnectWatcher = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
            // Ignores the argument, so every orientation request becomes portrait.
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    /**
     * Sets all four tab buttons to grey, then sets the given one to white, so only one tab shows
     * as selected whatever was highlighted before.
     */
    public final void highlightTab(Button activeTab) {
        tabA.setTextColor(Color.parseColor("#524e4d"));
        tabB.setTextColor(Color.parseColor("#524e4d"));
        tabC.setTextColor(Color.parseColor("#524e4d"));
        tabD.setTextColor(Color.parseColor("#524e4d"));

        activeTab.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Stores the tab number before filtering; onResume later filters with that stored value.
     */
    public final void selectTab(int tabNumber, Button selectedTab) {
        AppConfig.getInstance().collectionTab = tabNumber;
        highlightTab(selectedTab);
        filterList(tabNumber);
    }

    // Keeps the entries whose last "-A".."-D" suffix matches the selected tab
    public final void filterList(int tabNumber) {
        // Clearing first makes a tab switch replace the shown entries instead of adding to them.
        filteredList.clear();
        for (MembraneDataCutInfo info : allList) {
            String membraneName = info.getMembraneName();
            // A tabNumber outside 1 to 4 matches no case, so filteredList stays empty.
            switch (tabNumber) {
                case 1:
                    if (membraneName.lastIndexOf("-A") != -1) {
                        if (membraneName.lastIndexOf("-B") != -1) {
                            if (membraneName.lastIndexOf("-A") > membraneName.lastIndexOf("-B")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-C") != -1) {
                            if (membraneName.lastIndexOf("-A") > membraneName.lastIndexOf("-C")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-D") != -1) {
                            if (membraneName.lastIndexOf("-A") > membraneName.lastIndexOf("-D")) {
                                filteredList.add(info);
                            }
                        }
                        else {
                            filteredList.add(info);
                        }
                        break;
                    }
                    break;
                case 2:
                    if (membraneName.lastIndexOf("-B") != -1) {
                        if (membraneName.lastIndexOf("-A") != -1) {
                            if (membraneName.lastIndexOf("-B") > membraneName.lastIndexOf("-A")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-C") != -1) {
                            if (membraneName.lastIndexOf("-B") > membraneName.lastIndexOf("-C")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-D") != -1) {
                            if (membraneName.lastIndexOf("-B") > membraneName.lastIndexOf("-D")) {
                                filteredList.add(info);
                            }
                        }
                        else {
                            filteredList.add(info);
                        }
                        break;
                    }
                    break;
                case 3:
                    if (membraneName.lastIndexOf("-C") != -1) {
                        if (membraneName.lastIndexOf("-A") != -1) {
                            if (membraneName.lastIndexOf("-C") > membraneName.lastIndexOf("-A")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-B") != -1) {
                            if (membraneName.lastIndexOf("-C") > membraneName.lastIndexOf("-B")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-D") != -1) {
                            if (membraneName.lastIndexOf("-C") > membraneName.lastIndexOf("-D")) {
                                filteredList.add(info);
                            }
                        }
                        else {
                            filteredList.add(info);
                        }
                        break;
                    }
                    break;
                case 4:
                    if (membraneName.lastIndexOf("-D") != -1) {
                        if (membraneName.lastIndexOf("-A") != -1) {
                            if (membraneName.lastIndexOf("-D") > membraneName.lastIndexOf("-A")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-B") != -1) {
                            if (membraneName.lastIndexOf("-D") > membraneName.lastIndexOf("-B")) {
                                filteredList.add(info);
                            }
                        }
                        else if (membraneName.lastIndexOf("-C") != -1) {
                            if (membraneName.lastIndexOf("-D") > membraneName.lastIndexOf("-C")) {
                                filteredList.add(info);
                            }
                        }
                        else {
                            filteredList.add(info);
                        }
                        break;
                    }
                    break;
            }
        }
        // One full refresh after the loop runs even when no entry matched, so the grid is emptied
        // in that case.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_a:
                selectTab(1, tabA);
                break;
            case R.id.bt_b:
                selectTab(2, tabB);
                break;
            case R.id.bt_c:
                selectTab(3, tabC);
                break;
            case R.id.bt_d:
                selectTab(4, tabD);
                break;
            case R.id.layout_back:
                // Disabling the back area stops a second tap from reaching finish while the
                // activity closes.
                backLayout.setEnabled(false);
                finish();
                break;
        }
    }


    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, AndroidAutoSize scales this screen against a design
        // height of 750 dp.
        return 750.0f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Static handler with a weak reference, so queued messages do not hold a finished activity in
     * memory.
     */
    @SuppressLint("HandlerLeak")
    public static class CollectionHandler extends Handler {
        public WeakReference<CollectionActivity> activityRef;

        public CollectionHandler(final CollectionActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Avoid processing messages on null or inactive activity
            if (activityRef.get() == null) {
                return;
            }

            CollectionActivity activity = activityRef.get();
            // Every code is dropped while inactive, so a stopped activity updates no flags and
            // shows no toasts.
            if (activity == null || !activity.active) {
                return;
            }

            switch (msg.what) {
                // Codes 0 and 1 set the shared Bluetooth flag in AppConfig and toast the new
                // state.
                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.toastHelper.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    AppConfig.getInstance().bleConnected = true;
                    activity.toastHelper.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                case 3:
                    // Code 3 clears the shared Wi-Fi flag without reading msg.obj.
                    AppConfig.getInstance().wifiConnected = false;
                    activity.toastHelper.showToast(activity.getString(R.string.tip_wifi_close));
                    break;
                case 1020:
                    // Codes 1020, 1022 and 1023 cancel progressDialog when one is showing, then
                    // toast the timeout, network or server-connection message.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.cancel();
                    }
                    activity.toastHelper.showToast(activity.getString(R.string.response_timeout));
                    break;
                case 1022:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.cancel();
                    }
                    activity.toastHelper.showToast(activity.getString(R.string.error_networt));
                    break;
                case 1023:
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.cancel();
                    }
                    activity.toastHelper.showToast(activity.getString(R.string.error_connt_server));
                    break;
            }
        }
    }
}
