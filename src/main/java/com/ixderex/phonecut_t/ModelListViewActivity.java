/*
 * Shows a grid of phone models for one brand or for search results, and opens the matching cutting
 * screen. For a brand, onCreate first fills the grid from the local cmf_brand_model table on a
 * worker thread, then pages through the server list. handleModelListResponse writes the server
 * result back to the database and swaps it in when it differs from the local rows. Search replies,
 * list replies, network events and Bluetooth events all reach ActivityHandler as messages. Three
 * list sets are shared: model* holds the full set, display* what the grid shows and fetched* the
 * server pages, and within each set the name, English name, id and URL lists are index-aligned.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;
import app.util.DateUtils;
import app.core.adapter.ModelListAdapter;
import app.ui.listener.ModelListRunnable;
import app.ui.listener.DelayedLoadTask;
import app.ui.listener.ModelItemClickListener;
import app.ui.listener.ModelListFilterWatcher;
import app.ui.listener.ModelListScrollListener;
import app.ui.listener.ModelOrderComparator;
import app.ui.listener.ModelDialogClickListener;
import app.ui.listener.NoopClickListener;
import app.ui.listener.ClearHistoryListener;
import app.ui.listener.MembraneCutDialogCallback;
import app.config.AppExecutors;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.DatabaseHelper;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.AppConfig;
import app.dialog.ConfirmDialog;
import me.jessyan.autosize.internal.CustomAdapt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.ModelDataInfo;
import com.ixderex.data.SearchDataInfo;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 型号列表界面
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class ModelListViewActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * 线程是否可用
     */
    public boolean active = true;

    // Reset to false each time the screen resumes.
    public boolean paused = false;
    //获取型号列表请求对象
    public ApiRequests modelRequester = new ApiRequests();
    //请求型号数据项目的页码参数
    public int page = 1;
    // Sets the number of rows asked for per list request. When the server reports total_page 3,
    // three requests (pages 1 to 3) are sent before handleModelListResponse reaches its final-page
    // branch.
    public int pageSize = 500;

    // Supplies the login token, which every request in this class reads under the key "token".
    public PreferenceHelper sessionStore = new PreferenceHelper();
    //服务器错误码显示
    public ErrorDisplay errorHandler;
    //显示列表的GridView对象
    public GridView gridView;
    //视图列表的搜索文本框
    public EditText searchText;
    //剪辑历史记录
    public Button recordButton;
    //搜索按钮
    public Button searchButton;
    //显示列表的标题
    public TextView showTypeText;
    //返回主界面的按钮
    public LinearLayout backLayout;
    // This is created on resume when none is held and receives this screen's handler.
    public BluetoothDisconnectWatcher disconnectWatcher;

    //品牌名称
    public String brandName, brandEnName;

    //当前品牌id
    public int brandId = 0;
    //当前分类id
    public int catId = 0;
    //是否是搜索进入的列表
    public boolean searchMode = false;
    //搜索关键字
    public String searchKeyword = "";
    //图片基础路径
    public String imageBaseUrl = "";
    //本地上传目录
    public String localUploadDir = "";
    //第一个可见项目位置
    public int firstVisible = 0;
    //总型号数量
    public int totalItems = 0;
    //是否有延迟加载项目
    public boolean loadScheduled = false;

    // Holds the DelayedLoadTask posted by onResume, so that cancelPendingLoad can remove that
    // exact runnable from the handler.
    public Runnable pendingLoad;
    //加载等待窗口
    public Dialog loadingDialog;
    //适配器对象
    public ModelListAdapter adapter;
    //原始型号名称信息缓存
    public ArrayList<String> modelNames = new ArrayList<>();
    //英文型号名称信息
    public ArrayList<String> modelEnNames = new ArrayList<>();
    //型号主键
    public ArrayList<Integer> modelIds = new ArrayList<>();
    //型号图片URL列表
    public ArrayList<String> modelUrls = new ArrayList<>();
    //品牌id列表
    public ArrayList<Integer> brandIds = new ArrayList<>();
    //显示的型号信息列表
    public ArrayList<String> displayNames = new ArrayList<>();
    //显示的英文型号名称
    public ArrayList<String> displayEnNames = new ArrayList<>();
    //显示的型号id
    public ArrayList<Integer> displayIds = new ArrayList<>();
    //显示URL路径
    public ArrayList<String> displayUrls = new ArrayList<>();
    //显示的品牌id
    public ArrayList<Integer> displayBrandIds = new ArrayList<>();
    //服务器返回的型号名称
    public ArrayList<String> fetchedNames = new ArrayList<>();
    //服务器返回的英文型号名称
    public ArrayList<String> fetchedEnNames = new ArrayList<>();
    //主键ID列表
    public ArrayList<Integer> fetchedIds = new ArrayList<>();
    //服务器返回的图片URL
    public ArrayList<String> fetchedUrls = new ArrayList<>();
    //名字
    public ArrayList<String> normalizedNames = new ArrayList<>();
    //英文名字
    public ArrayList<String> normalizedEnNames = new ArrayList<>();
    //吐司对象
    public TipHelper toaster;
    //应用文件目录
    public String filesDir;
    public boolean initialized = true;

    // Holds the screen only through a WeakReference, so messages still queued after the screen is
    // gone do not keep it in memory. The handler is built in onCreate without a Looper argument,
    // so it binds to the main thread and may touch views and the shared lists.
    @SuppressLint("HandlerLeak")
    public static class ActivityHandler extends Handler {
        //上次收到的响应数据
        public String lastResponse;
        //主界面Activity弱引用
        public WeakReference<ModelListViewActivity> activityRef;

        public ActivityHandler(ModelListViewActivity activity) {
            activityRef = new WeakReference<ModelListViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The reference is empty once the screen has been collected, and any message still
            // queued at that point is dropped here.
            if (activityRef.get() == null) {
                return;
            }
            //取得Activity的处理handler
            ModelListViewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The model list reply is handled before the active check below. A page that arrives
            // after onStop therefore still advances paging and can still start the database write.
            if (message.what == 1033) {// 获取全部信息的请求返回(列表接口)
                lastResponse = (String) message.obj;
                if (lastResponse == null) {
                    return;
                }
                ModelListViewActivity.handleModelListResponse(activity, lastResponse);
            }
            // 判断主界面是否终止
            if (!activity.active) {
                return;
            }
            // Handles the exact search reply. Both the full lists and the displayed lists are
            // replaced by the results, so the lists that rebuildNormalizedNames reads now hold
            // only the search hits.
            if (message.what == 1036) {// 搜索的返回
                //关闭等待窗口
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                String content = (String) message.obj;
                lastResponse = content;
                if(lastResponse == null){
                    return;
                }
                try {
                    // A reply that is not JSON or has no code is caught below and only printed; by
                    // then the loading dialog has already been closed.
                    JSONObject bs = JSON.parseObject(lastResponse);
                    //判断返回值
                    int ret = bs.getInteger("code");
                    // Any non-zero code is shown through ErrorDisplay, and the current lists are
                    // left untouched.
                    if (ret != 0) {
                        activity.errorHandler.showError(ret);
                        return;
                    }
                    //清空列表
                    activity.displayNames.clear();
                    activity.displayEnNames.clear();
                    activity.displayIds.clear();
                    activity.displayUrls.clear();
                    activity.modelNames.clear();
                    activity.modelEnNames.clear();
                    activity.modelIds.clear();
                    activity.modelUrls.clear();
                    //提取数据成功
                    List<SearchDataInfo> lstData = JSON.parseArray(bs.getString("data"), SearchDataInfo.class);
                    // A missing data field leaves every reset list empty, which then triggers the
                    // empty-result toast below.
                    if (lstData != null) {
                        //添加数据
                        for (int i = 0; i < lstData.size(); i++) {
                            //英文名字
                            activity.displayEnNames.add(lstData.get(i).getModel_en_name());
                            //中文名字
                            activity.displayNames.add(lstData.get(i).getModel_name());
                            //主键名字
                            activity.displayIds.add(lstData.get(i).getModel_id());
                            //图片路径URL
                            activity.displayUrls.add(lstData.get(i).getImg());
                            //原始数据
                            activity.modelEnNames.add(lstData.get(i).getModel_en_name());
                            activity.modelNames.add(lstData.get(i).getModel_name());
                            activity.modelIds.add(lstData.get(i).getModel_id());
                            activity.modelUrls.add(lstData.get(i).getImg());

                        }
                    }
                    //重建型号名称缓存
                    activity.rebuildNormalizedNames();
                    //搜索结果为空的情况
                    if (activity.displayNames.size() == 0) {
                        activity.toaster.showToast(activity.getString(R.string.search_empty));
                    }
                    //重建列表
                    if (AppConfig.getInstance().useEnglish) {
                        activity.refreshGrid();
                    } else {
                        activity.refreshGrid();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (message.what == 1035) {//模糊查询的返回
                //关闭等待窗口
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                String content = (String) message.obj;
                lastResponse = content;
                if(lastResponse == null){
                    return;
                }
                try {
                    JSONObject bs = JSON.parseObject(lastResponse);
                    //判断返回值
                    int ret = bs.getInteger("code");
                    if (ret != 0) {
                        activity.errorHandler.showError(ret);
                        return;
                    }
                    //清空缓存
                    activity.displayNames.clear();
                    activity.displayEnNames.clear();
                    activity.displayIds.clear();
                    activity.displayUrls.clear();
                    // This reply carries brand ids, so displayBrandIds and brandIds are reset
                    // together with the name lists.
                    activity.displayBrandIds.clear();
                    activity.modelNames.clear();
                    activity.modelEnNames.clear();
                    activity.modelIds.clear();
                    activity.modelUrls.clear();
                    activity.brandIds.clear();
                    //提取数据项目
                    List<SearchDataInfo> lstData = JSON.parseArray(bs.getString("data"), SearchDataInfo.class);
                    if (lstData != null) {
                        for (int i = 0; i < lstData.size(); i++) {
                            //添加数据
                            activity.displayEnNames.add(lstData.get(i).getModel_en_name() + "<"
                                    + lstData.get(i).getBrand_en_name() + ">");
                            // Each name is tagged with its brand in angle brackets. For example,
                            // model "A12" of brand "Foo" becomes "A12<Foo>". The same tagged text
                            // goes into the full lists, so its normalized form is "a12<foo>".
                            activity.displayNames.add(lstData.get(i).getModel_name() + "<"
                                    + lstData.get(i).getBrand_name() + ">");
                            activity.displayIds.add(lstData.get(i).getModel_id());
                            activity.displayUrls.add(lstData.get(i).getImg());
                            activity.displayBrandIds.add(lstData.get(i).getBrand_id());

                            activity.modelEnNames.add(lstData.get(i).getModel_en_name() + "<"
                                    + lstData.get(i).getBrand_en_name() + ">");
                            activity.modelNames.add(lstData.get(i).getModel_name() + "<"
                                    + lstData.get(i).getBrand_name() + ">");
                            activity.modelIds.add(lstData.get(i).getModel_id());
                            activity.modelUrls.add(lstData.get(i).getImg());
                            activity.brandIds.add(lstData.get(i).getBrand_id());

                        }
                    }
                    // The normalized copies must be rebuilt after every replacement of modelNames
                    // or modelEnNames; otherwise they would still describe the previous list.
                    activity.rebuildNormalizedNames();
                    //搜索结果为空
                    if (activity.displayNames.size() == 0) {
                        activity.toaster.showToast(activity.getString(R.string.search_empty));
                    }
                    //重建列表效果
                    if (AppConfig.getInstance().useEnglish) {
                        activity.refreshGrid();
                    } else {
                        activity.refreshGrid();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (message.what == 3) {
                // 网络断开
                AppConfig.getInstance().wifiConnected = false;
                // Only the shared flag changes and a toast is shown; the list and any loading
                // dialog are left as they are.
                activity.toaster.showToast(activity.getString(R.string.tip_wifi_close));
            } else if (message.what == 0) {
                //设备蓝牙断开时
                AppConfig.getInstance().bleConnected = false;
                //显示设备蓝牙已经断开
                activity.toaster.showToast(activity.getString(R.string.tip_ble_close));
            } else if (message.what == 1) {
                // 设备蓝牙已经连接
                AppConfig.getInstance().bleConnected = true;
                //显示设备蓝牙已经连接
                activity.toaster.showToast(activity.getString(R.string.tip_ble_connected));
            } else if (message.what == 1020) {// 请求超时
                //关闭窗口
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    // Timeout, connect failure and network error (1020, 1023 and 1022) all close
                    // the loading dialog first so the screen is usable again. After that they
                    // differ only in the toast text.
                    activity.loadingDialog.cancel();
                }
                //显示连接服务器超时
                activity.toaster.showToast(activity.getString(R.string.response_timeout));
            } else if (message.what == 1023) {// 网络请求出错
                //关闭窗口
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                activity.toaster.showToast(activity.getString(R.string.error_connt_server));
            } else if (message.what == 1022) {// 网络请求错误
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                activity.toaster.showToast(activity.getString(R.string.error_networt));
            }
        }
    }


    /**
     * 重建型号名称缓存
     */
    public final void rebuildNormalizedNames() {
        //清空缓存
        normalizedNames.clear();
        normalizedEnNames.clear();
        // Both lists are rebuilt from scratch, and a null name becomes an empty string. This keeps
        // index i of normalizedNames aligned with index i of modelNames.
        if (modelNames != null) {
            for (String name : modelNames) {
                if (name == null) {
                    normalizedNames.add("");
                } else {
                    // Lowercases the name and removes every run of whitespace, so "Model X 12" is
                    // stored as "modelx12". toLowerCase uses the device's default locale.
                    normalizedNames.add(name.toLowerCase().replaceAll("\\s+", ""));
                }
            }
        }
        if (modelEnNames != null) {
            for (String name : modelEnNames) {
                if (name == null) {
                    normalizedEnNames.add("");
                } else {
                    normalizedEnNames.add(name.toLowerCase().replaceAll("\\s+", ""));
                }
            }
        }

    }

    // Removes the posted DelayedLoadTask and clears loadScheduled so that onResume may post a new
    // one. If pendingLoad or handler is still null, nothing is removed and the flag keeps its
    // value.
    public final void cancelPendingLoad() {
        if (pendingLoad != null && handler != null) {
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
            loadScheduled = false;
        }

    }

    // Passes the display list for the current language, together with displayUrls, to the adapter
    // and redraws. adapter is created in onCreate, so this must not run before that point. The
    // same URL list serves both languages.
    public final void refreshGrid() {
        // 填充 GridView 数据
        if (AppConfig.getInstance().useEnglish) {
            adapter.setNames(displayEnNames, displayUrls);
        } else {
            adapter.setNames(displayNames, displayUrls);
        }
        adapter.notifyDataSetChanged();
    }

    // Created in onCreate and passed to every request, the disconnect watcher and the delayed
    // tasks. All replies and events therefore arrive through ActivityHandler.handleMessage on the
    // main thread.
    public ActivityHandler handler;

    @Override
    public void onClick(View v) {
        // The back layout, the search button and the record button all share this listener and are
        // told apart by view id.
        switch (v.getId()) {
            case R.id.layout_back:
                //关闭并返回主界面
                finish();
                break;
            case R.id.bt_search:
                //点击进行搜索操作
                String key = StringUtils.getText(searchText);
                toaster.hideKeyboard();
                if (key != null && key.length() > 0) {
                    // In search mode no brand is known (brandId stays 0), so only catId is sent;
                    // otherwise the search is narrowed to the current brand. The reply comes back
                    // to handler as a search message code.
                    if (searchMode) {
                        // The dialog closes when the search reply, a timeout message or a
                        // network-error message arrives.
                        loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state34) + "...", true);
                        loadingDialog.show();
                        modelRequester.searchCategory(handler, AppConfig.getInstance().lineType, sessionStore.getPreference(this, "token"), catId, key);
                    } else {
                        loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state34) + "...", true);
                        loadingDialog.show();
                        modelRequester.searchBrandCategory(handler, AppConfig.getInstance().lineType, sessionStore.getPreference(this, "token"), catId, brandId, key);
                    }
                } else {
                    toaster.showToast(getString(R.string.tip_input_empty));
                }
                break;
            case R.id.bt_record:
                // The null-or-empty check uses historyInfoList even in English mode, where
                // enHistoryInfoList is the list that gets shown.
                if (AppConfig.getInstance().historyInfoList == null || AppConfig.getInstance().historyInfoList.size() <= 0) {
                    toaster.showToast(getString(R.string.no_record));
                    return;
                }
                String[] strings;
                if (AppConfig.getInstance().useEnglish) {
                    // dedupeList is called twice: once for the contents and once to size the
                    // array. The deduplicated strings also go to ModelDialogClickListener so that
                    // a tapped row can be mapped back to its text.
                    strings = toaster.dedupeList(AppConfig.getInstance().enHistoryInfoList).toArray(new String[toaster.dedupeList(AppConfig.getInstance().enHistoryInfoList).size()]);
                } else {
                    strings = toaster.dedupeList(AppConfig.getInstance().historyInfoList).toArray(new String[toaster.dedupeList(AppConfig.getInstance().historyInfoList).size()]);
                }
                AlertDialog builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.cut_record))
                        .setNegativeButton(getString(R.string.clear_record), new ClearHistoryListener(this))//清除历史
                        .setPositiveButton(getString(R.string.cancel), new NoopClickListener(this))//取消
                        .setItems(strings, new ModelDialogClickListener(this, strings))//item
                        .show();

                // getButton returns the dialog buttons only after show() has created them, which
                // is why they are fetched and styled after the builder chain.
                Button negativeButton = builder.getButton(AlertDialog.BUTTON_NEGATIVE);// 清除
                Button positiveButton = builder.getButton(AlertDialog.BUTTON_POSITIVE);// 取消
                positiveButton.setTextSize(14);
                negativeButton.setTextSize(14);

                //样式修改
                WindowManager.LayoutParams attributes = builder.getWindow().getAttributes();
                // The height is in pixels, so the dialog is 1400 px tall regardless of screen
                // density.
                attributes.height = 1400;
                builder.getWindow().setAttributes(attributes);

                // The cast expects the dialog buttons to sit in a LinearLayout. Equal weights of
                // 10 make the two buttons share the row evenly.
                LinearLayout.LayoutParams positiveButtonLl = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                positiveButtonLl.weight = 10;
                positiveButtonLl.setMargins(20, 20, 15, 0);
                positiveButton.setBackground(getDrawable(R.drawable.btn2_style));
                positiveButton.setTextColor(getResources().getColor(R.color.color_white));
                positiveButton.setLayoutParams(positiveButtonLl);

                LinearLayout.LayoutParams negativeButtonLl = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                negativeButtonLl.weight = 10;
                negativeButtonLl.setMargins(20, 20, 15, 0);
                negativeButton.setBackground(getDrawable(R.drawable.btn2_style));
                negativeButton.setTextColor(getResources().getColor(R.color.color_white));
                negativeButton.setLayoutParams(negativeButtonLl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止输入键盘自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //注册Activity对象
        ActivityTracker.getInstance().addActivity(this);
       //全局变量检查
        if (AppContextHolder.instance != null) {
            // State -1 means the app must restart: every tracked screen is closed and the splash
            // screen is opened. State 1 only reapplies the language setting, and any other value
            // does nothing.
            int appState = AppContextHolder.instance.state;
            switch (appState){
                case -1:
                    //在后台被回收时重启APP
                    ActivityTracker.getInstance().finishAll();
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                    // finish() does not end this method, so the layout, views and listeners below
                    // are still set up before the screen closes.
                    finish();
                    break;
                case 1:
                    DateUtils.initLanguage(this);
                    break;
            }
        }else {
            //在后台被回收时重启APP
            ActivityTracker.getInstance().finishAll();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_model_list);
        //获取应用程序文件目录的绝对路径
        filesDir = this.getFilesDir().toString();
        //应用程序加载类
        AppInitializer.getInstance().init(getApplicationContext(),this);
        //设置全屏
        DateUtils.setContentFitsSystemWindows(this,true);
        //初始化
        DateUtils.setTransparentStatusBar(this);
        //吐司对象
        toaster = new TipHelper(this);
        //网络错误显示
        errorHandler = new ErrorDisplay( this);
        //数据交互handler对象
        handler = new ActivityHandler(ModelListViewActivity.this);
        getApplicationContext();
        //获取GridView的显示列表
        gridView = findViewById(R.id.gridview);
        //搜索文本框
        searchText = findViewById(R.id.search_text);
        //选择型号的时候 当前选择的型号现实
        showTypeText = findViewById(R.id.tv_show_type);
        //搜索
        searchButton = findViewById(R.id.bt_search);
        //历史记录
        recordButton = findViewById(R.id.bt_record);
        //返回按钮
        backLayout = findViewById(R.id.layout_back);

        // All three clicks go to onClick.
        searchButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        //创建适配器对象
        if (AppConfig.getInstance().useEnglish) {
            // The adapter is given the display lists themselves. Those lists are only cleared and
            // refilled, never reassigned, so the adapter always sees their current contents.
            adapter = new ModelListAdapter(this, displayEnNames, displayUrls);
        } else {
            adapter = new ModelListAdapter(this, displayNames, displayUrls);
        }
        //适配器
        gridView.setAdapter(adapter);
        //列表点击事件
        gridView.setOnItemClickListener(new ModelItemClickListener(this));
        //型号文本变化监听
        searchText.addTextChangedListener(new ModelListFilterWatcher( this));
        //滚动变化监听
        gridView.setOnScrollListener(new ModelListScrollListener(this));

        // Any failure while reading the extras is only printed, and the screen stays as far as
        // setup got.
        try {
            //获取上一个界面哪里点击的
            Intent i_get = getIntent();
            Bundle bData = i_get.getExtras();
            // Without extras, neither branch runs and the grid stays empty.
            if (bData != null) {
                //是否是搜索进来
                searchMode = bData.getBoolean("SEARCH_MODEL");
                if (searchMode) {
                    //已经有name列表直接换了
                    modelNames = bData.getStringArrayList("MODEL_NAME_LIST");
                    //英文名字
                    modelEnNames = bData.getStringArrayList("MODEL_EN_NAME_LIST");
                    //型号图片URL
                    modelUrls = bData.getStringArrayList("MODEL_URL_LIST");
                    //id列表
                    modelIds = bData.getIntegerArrayList("MODEL_ID_LIST");
                    //品牌id
                    brandIds = bData.getIntegerArrayList("BRAND_ID_LIST");

                    //清空缓存
                    displayNames.clear();
                    displayEnNames.clear();
                    displayIds.clear();
                    displayUrls.clear();
                    displayBrandIds.clear();

                    displayNames.addAll(bData.getStringArrayList("MODEL_NAME_LIST"));
                    displayEnNames.addAll(bData.getStringArrayList("MODEL_EN_NAME_LIST"));
                    displayUrls.addAll(bData.getStringArrayList("MODEL_URL_LIST"));
                    displayIds.addAll(bData.getIntegerArrayList("MODEL_ID_LIST"));
                    displayBrandIds.addAll(bData.getIntegerArrayList("BRAND_ID_LIST"));


                    //获取分类
                    catId = bData.getInt("CAT_ID");
                    //提示用户没有搜索内容
                    if (displayNames.size() == 0) {
                        toaster.showToast(getString(R.string.search_empty));
                    }
                    if (AppConfig.getInstance().useEnglish) {
                        refreshGrid();
                    } else {
                        refreshGrid();
                    }
                } else {
                    //获取不是搜索，就是选择的具体到型号了
                    brandId = bData.getInt("BRAND_ID");
                    catId = bData.getInt("CAT_ID");
                    brandEnName = bData.getString("BRAND_EN_NAME");
                    brandName = bData.getString("BRAND_NAME");
                    //当前选择的品牌
                    if (AppConfig.getInstance().useEnglish) {
                        if (brandEnName == null) {
                            showTypeText.setText("");
                        } else {
                            showTypeText.setText(brandEnName);
                        }
                    } else {
                        if (brandName == null) {
                            showTypeText.setText("");
                        } else {
                            showTypeText.setText(brandName);
                        }
                    }
                    // This dialog is closed by the main-thread step below, by a server error code,
                    // or by the timeout and network-error messages.
                    loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
                    loadingDialog.show();
                    // 获取当前端的型号数据信息
                    if (AppConfig.getInstance().lineType == 0) {
                        imageBaseUrl = "http://mini.film-host.example/upload/";
                    } else if (AppConfig.getInstance().lineType == 1) {
                        imageBaseUrl = "http://eu.film-host.example/upload/";
                    } else if (AppConfig.getInstance().lineType == 2) {
                        imageBaseUrl = "http://eu.film-mirror.example/upload/";
                    } else {
                        imageBaseUrl = AppConfig.getInstance().getServerUrl() + "/upload/";
                    }
                    localUploadDir = "/sdcard/upload/";

                    // gridView.post delays the load until after the current layout pass. The query
                    // then runs on the read executor, and its results return to the main thread
                    // through handler.post.
                    gridView.post(() -> {
                        AppExecutors.runOnReadThread(() -> {
                            //列表数据
                            ArrayList<String> names = new ArrayList<>();
                            //英文名称列表
                            ArrayList<String> englishNames = new ArrayList<>();
                            //ID列表
                            ArrayList<Integer> ids = new ArrayList<>();
                            //URL列表
                            ArrayList<String> urls = new ArrayList<>();
                            //标准化名称列表
                            ArrayList<String> normalizedNames = new ArrayList<>();
                            //英文标准名称列表
                            ArrayList<String> normalizedEnNames = new ArrayList<>();
                            //图片基础路径
                            String baseUrl = imageBaseUrl;

                            ArrayList<ModelDataInfo> models = new ArrayList<>();
                            SQLiteDatabase db = null;
                            Cursor c = null;
                            // Soft-deleted rows (delete_time not 0) are skipped. Rows are ordered
                            // by highest list_order first, with id as the tie-breaker.
                            // saveModelsToDb writes list_order as total minus index, so this
                            // ordering repeats the last server order.
                            String sqlBrand = "SELECT id, model_name, model_en_name, more, list_order FROM cmf_brand_model WHERE delete_time = 0 AND brand_id = ? ORDER BY list_order DESC, id DESC";
                            try {
                                db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
                                // brandId is bound as a query parameter. A brand with no local
                                // rows yields an empty list, and the grid waits for server data.
                                c = db.rawQuery(sqlBrand, new String[]{String.valueOf(brandId)});
                                while (c.moveToNext()) {
                                    String name = c.getString(1);
                                    String enName = c.getString(2);
                                    int id = c.getInt(0);
                                    String more = c.getString(3);
                                    // The more column holds JSON whose model_image is the path
                                    // relative to the image base. When that text is not valid
                                    // JSON, the raw text is kept. A null column gives just the
                                    // base URL.
                                    if (more == null) {
                                        more = "";
                                    } else {
                                        try {
                                            //解析URL
                                            JSONObject root = JSON.parseObject(more);
                                            try {
                                                more = root.getString("model_image");
                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    //拼接完整的URL
                                    String imageUrl = baseUrl + more;
                                    ModelDataInfo data = new ModelDataInfo();
                                    data.setName(name);
                                    data.setEn_name(enName);
                                    data.setId(id);
                                    data.setListOrder(c.getInt(4));
                                    //设置图片URL地址
                                    data.setImg(imageUrl);
                                    models.add(data);
                                }
                            } catch (Exception e) {
                                // A query failure is only logged; any rows read before it are
                                // still sorted and shown.
                                Log.e("BrandQuery", "查询失败", e);
                            } finally {
                                if (c != null) c.close();
                            }

                            // ModelOrderComparator then reorders the rows in memory, after the SQL
                            // ordering.
                            if (models.size() > 0) {
                                //按照排序字段排序
                                Collections.sort(models, new ModelOrderComparator(this));
                            }

                            for (int i = 0; i < models.size(); i++) {
                                //中文型号名称
                                names.add(models.get(i).getName());
                                //英文型号名称
                                englishNames.add(models.get(i).getEn_name());
                                //列表Id
                                ids.add(models.get(i).getId());
                                //型号图片地址
                                urls.add(models.get(i).getImg());
                            }
                            //标准化名称
                            for (String name : names) {
                                if (name == null) {
                                    normalizedNames.add("");
                                } else {
                                    normalizedNames.add(name.toLowerCase().replaceAll("\\s+", ""));
                                }
                            }
                            //标准化英文名称
                            for (String name : englishNames) {
                                if (name == null) {
                                    normalizedEnNames.add("");
                                } else {
                                    normalizedEnNames.add(name.toLowerCase().replaceAll("\\s+", ""));
                                }
                            }

                            handler.post(() -> {
                                // The swap is skipped if the screen stopped in the meantime. The
                                // server request below is posted either way.
                                if (!active) return;
                                // 先更新主线程的核心数据（供搜索使用）
                                modelNames = names;
                                modelEnNames = englishNames;
                                modelIds = ids;
                                modelUrls = urls;
                                this.normalizedNames = normalizedNames;
                                this.normalizedEnNames = normalizedEnNames;

                                // 只向 UI 显示缓存（displayNames）里填充首页数据
                                displayNames.clear();
                                displayEnNames.clear();
                                displayIds.clear();
                                displayUrls.clear();

                                // Only the first 30 models are displayed at first: 120 local rows
                                // show 30, while 12 rows show all 12. The rest stay in the full
                                // lists.
                                int firstPageCount = Math.min(30, modelNames.size());
                                displayNames.addAll(modelNames.subList(0, firstPageCount));
                                displayEnNames.addAll(modelEnNames.subList(0, firstPageCount));
                                displayIds.addAll(modelIds.subList(0, firstPageCount));
                                displayUrls.addAll(modelUrls.subList(0, firstPageCount));

                                if (AppConfig.getInstance().useEnglish) refreshGrid();
                                else refreshGrid();

                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.cancel();
                                }
                            });
                            // The first server page is requested 300 ms after the local result is
                            // posted; page starts at 1 and pageSize rows are asked for. The reply
                            // arrives as message 1033 and is handled by handleModelListResponse.
                            handler.postDelayed(() -> {
                                modelRequester.listBrandProducts(handler, AppConfig.getInstance().lineType, sessionStore.getPreference(this, "token"), brandId, pageSize, page);
                            }, 300);
                        });
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭线程
        this.active = false;
        //关闭延时加载
        cancelPendingLoad();
        //清空文档首部可见
        this.firstVisible = 0;
        //清空全部
        this.totalItems = 0;
        //销毁
        ActivityTracker.getInstance().removeActivity(this);
        // 关闭
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (handler != null) {
            // Removing every callback and message drops the pending 300 ms list request, any
            // DelayedLoadTask and any replies still queued on this handler. Together with active
            // being false, this stops any further screen updates.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 禁止返回键&重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key, the same as the back layout does
        // in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回键直接对应页面关闭事件
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets cut type 1 each time the screen comes back. startCuttingActivity reads this value
        // when choosing the cutting screen.
        AppConfig.getInstance().cutType = 1;
        paused = false;
        //重新启动活动使用时创建一个新的监视器
        active = true;
        // A new watcher is registered on resume when none is held and unregistered in onStop, so
        // the two calls must stay paired.
        if (disconnectWatcher == null) {
            disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            disconnectWatcher.register();
        }
        // A delayed load is posted only when the saved first visible position lies strictly
        // between 0 and the total count, for example firstVisible 12 with totalItems 200. Position
        // 0, or a total of 0, posts nothing, and loadScheduled prevents a second post.
        if (firstVisible > 0 && firstVisible < totalItems && !loadScheduled) {
            loadScheduled = true;
            DelayedLoadTask pendingTask = new DelayedLoadTask(this);
            pendingLoad = pendingTask;
            handler.postDelayed(pendingTask, 50);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing active makes queued UI messages and the pending main-thread swap from onCreate
        // do nothing until onResume sets it again. Unregistering here pairs with the registration
        // in onResume.
        active = false;
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
        cancelPendingLoad();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored. 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so any request
        // keeps the screen in portrait.
        super.setRequestedOrientation(1);
    }

    // 根据切割类型打开对应的切割界面，或弹出确认窗口
    public static void startCuttingActivity(ModelListViewActivity activity, Activity context, MembraneDataCutInfo membraneDataCutInfo, boolean isCache) {
        // Branches are tried in order. Cut type 3 always opens the tearing screen. Cut type 2
        // opens the back-film screen only for category 100 or 114. A cached cut for category 100
        // with the full-edge tip enabled first asks for confirmation. Everything else opens the
        // other-film screen. For example, cut type 2 with category 100 opens the back-film screen
        // and never shows the tip.
        if (AppConfig.getInstance().cutType == 3) {
            Bundle bData = new Bundle();
            // StringUtils.createIntent receives the bundle and the key, and the bundle is then
            // attached to the intent. The fallback branch does the same by hand with
            // putSerializable.
            Intent intent = StringUtils.createIntent(context, TearingFoilCuttingActivity.class, bData, "MEMBRANE_CUT_DATA", membraneDataCutInfo);
            intent.putExtras(bData);
            activity.startActivity(intent);
        } else if (AppConfig.getInstance().cutType == 2 && (AppConfig.getInstance().categoryType == 100 || AppConfig.getInstance().categoryType == 114)) {
            Bundle bData = new Bundle();
            Intent intent = StringUtils.createIntent(context, BackFilmCuttingActivity.class, bData, "MEMBRANE_CUT_DATA", membraneDataCutInfo);
            intent.putExtras(bData);
            activity.startActivity(intent);
        } else if (isCache && AppConfig.getInstance().fullEdgeTipEnabled && AppConfig.getInstance().categoryType == 100) {// 全屏
            ConfirmDialog dlg = new ConfirmDialog(activity);
            dlg.message = activity.getString(R.string.full_edge_tip);
            dlg.title = activity.getString(R.string.tip);
            // MembraneCutDialogCallback receives the dialog and the cut data, so what happens
            // after confirming is decided there.
            dlg.listener = new MembraneCutDialogCallback(activity, dlg, membraneDataCutInfo);
            dlg.show();
        } else {
            Bundle bData = new Bundle();
            Intent intent = new Intent(activity, OtherFilmCuttingActivity.class);
            bData.putSerializable("MEMBRANE_CUT_DATA", membraneDataCutInfo);
            intent.putExtras(bData);
            activity.startActivity(intent);
        }
    }


    // 处理型号列表(1033)的返回
    public static void handleModelListResponse(ModelListViewActivity activity, String response) {
        // Runs on the main thread for each 1033 reply. It accumulates pages, requests the next
        // page until the last one, then queues the database write and compares the server list
        // with the locally loaded one.
        try {
            JSONObject bs = JSON.parseObject(response);
            int ret = bs.getInteger("code");
            // An error code closes the loading dialog and stops paging. The fetched lists keep
            // whatever earlier pages added.
            if (ret != 0) {
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.cancel();
                }
                activity.errorHandler.showError(ret);
                return;
            }

            // Page 1 starts a fresh accumulation, and later pages append, so the fetched lists end
            // up holding every page in server order.
            if (activity.page == 1) {
                activity.fetchedNames.clear();
                activity.fetchedEnNames.clear();
                activity.fetchedIds.clear();
                activity.fetchedUrls.clear();
            }

            List<ModelDataInfo> tmpList = JSON.parseArray(bs.getString("data"), ModelDataInfo.class);
            if (tmpList != null && tmpList.size() > 0) {
                for (int i = 0; i < tmpList.size(); i++) {
                    activity.fetchedEnNames.add(tmpList.get(i).getEn_name());
                    activity.fetchedNames.add(tmpList.get(i).getName());
                    activity.fetchedIds.add(tmpList.get(i).getId());
                    activity.fetchedUrls.add(tmpList.get(i).getImg());
                }
            }

            // The page object arrives as nested JSON text, and its total_page drives paging. With
            // total_page 3, the replies for pages 1 and 2 request the next page, and the reply for
            // page 3 takes the final branch. total_page 0 is treated as final at once.
            JSONObject json_page = JSON.parseObject(bs.getString("page"));
            int total_page = json_page.getInteger("total_page");
            if (activity.page != total_page && total_page != 0) {
                activity.page++;
                activity.modelRequester.listBrandProducts(activity.handler, AppConfig.getInstance().lineType,
                        activity.sessionStore.getPreference(activity, "token"),
                        activity.brandId, activity.pageSize, activity.page);
            } else {
                // 最后一页：数据已接收完毕
                ArrayList<Integer> lastIds = new ArrayList<>(activity.fetchedIds);
                ArrayList<String> lastNames = new ArrayList<>(activity.fetchedNames);
                ArrayList<String> lastEnNames = new ArrayList<>(activity.fetchedEnNames);
                ArrayList<String> lastUrls = new ArrayList<>(activity.fetchedUrls);

                final int finalBrandId = activity.brandId;
                final String currentImageBaseUrl = activity.imageBaseUrl;
                // 在写线程中把服务器数据同步到本地数据库
                AppExecutors.runOnWriteThread(new ModelListRunnable(activity,finalBrandId, lastIds, lastNames, lastEnNames, lastUrls, currentImageBaseUrl));
                // Logged as soon as the write is queued, before it has actually run.
                Log.e("model info", "update success");

                // 本地数据与服务器数据不一致时，改用服务器数据显示
                boolean integrityBroken = false;
                if (activity.modelIds != null && activity.fetchedIds != null) {
                    if (activity.modelIds.size() != activity.fetchedIds.size()) {
                        integrityBroken = true;
                    } else if (activity.modelNames != null && activity.fetchedNames != null) {
                        HashSet<String> fetchedNamesSet = new HashSet<>(activity.fetchedNames);
                        for (String modelName : activity.modelNames) {
                            if (!fetchedNamesSet.contains(modelName)) {
                                integrityBroken = true;
                                break;
                            }
                        }
                    }
                }
                if (integrityBroken) {
                    Log.e("model info", "使用服务器数据");
                    if (activity.handler != null) {
                        // All queued handler work, including any DelayedLoadTask, is dropped and
                        // the scroll counters are reset, because the list those values were
                        // computed for is being replaced.
                        activity.handler.removeCallbacksAndMessages(null);
                    }
                    activity.cancelPendingLoad();
                    activity.firstVisible = 0;
                    activity.totalItems = 0;

                    activity.displayNames.clear();
                    activity.displayEnNames.clear();
                    activity.displayIds.clear();
                    activity.displayUrls.clear();
                    activity.modelNames.clear();
                    activity.modelEnNames.clear();
                    activity.modelIds.clear();
                    activity.modelUrls.clear();

                    // Unlike the local load, this server fallback shows every row at once rather
                    // than only the first 30.
                    activity.displayNames.addAll(activity.fetchedNames);
                    activity.displayEnNames.addAll(activity.fetchedEnNames);
                    activity.displayIds.addAll(activity.fetchedIds);
                    activity.displayUrls.addAll(activity.fetchedUrls);
                    activity.modelNames.addAll(activity.fetchedNames);
                    activity.modelEnNames.addAll(activity.fetchedEnNames);
                    activity.modelIds.addAll(activity.fetchedIds);
                    activity.modelUrls.addAll(activity.fetchedUrls);
                    // 重建小写匹配器
                    activity.rebuildNormalizedNames();

                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.cancel();
                    }
                    if (AppConfig.getInstance().useEnglish) {
                        activity.refreshGrid();
                    } else {
                        activity.refreshGrid();
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    // 分批把型号列表写入本地数据库，再删除服务器已不存在的型号
    public static void saveModelsToDb(ModelListViewActivity activity,
                                       int brandId,
                                       ArrayList<Integer> idsToPersist,
                                       ArrayList<String> namesToPersist,
                                       ArrayList<String> enNamesToPersist,
                                       ArrayList<String> urlsToPersist,
                                       String urlBase) {
        // Upserts each server row of the brand in transactions of 50, then deletes local rows of
        // the brand that the server list no longer contains. All four lists must be index-aligned
        // and at least as long as idsToPersist.
        SQLiteDatabase db = null;
        long start = System.currentTimeMillis();
        try {
            db = DatabaseHelper.getInstance(activity.getApplicationContext()).getWritableDatabase();
            try {
                if (!db.isReadOnly()) {
                    // Write-ahead logging lets readers of the database run while these writes are
                    // in progress. A failure to enable it is only logged, and writing continues.
                    db.enableWriteAheadLogging();
                }
            } catch (Exception walEx) {
                Log.e("ModelWrite", "WAL开启失败", walEx);
            }

            int total = idsToPersist == null ? 0 : idsToPersist.size();
            // With no ids, nothing is written and the stale-row deletion is skipped, so an empty
            // server list leaves the local table untouched. The finally block still logs.
            if (total == 0) {
                return;
            }
            // One timestamp in seconds is used for every row. If parsing fails it is null, and the
            // time columns are written as null.
            Long timestamp = parseTimestamp(DateUtils.now());
            long writeStart = System.currentTimeMillis();
            final int batchSize = 50;
            // Rows are written in batches of 50, so 120 rows give transactions covering 0-50,
            // 50-100 and 100-120.
            for (int i = 0; i < total; i += batchSize) {
                int end = Math.min(i + batchSize, total);
                db.beginTransaction();
                try {
                    for (int j = i; j < end; j++) {
                        int id = idsToPersist.get(j);
                        String name = namesToPersist.get(j);
                        String en = enNamesToPersist.get(j);
                        String url = urlsToPersist.get(j);
                        if (url == null) url = "";
                        //进行路径裁剪
                        String relativeImage = url.replace(urlBase, "");
                        //转换成字符串
                        JSONObject imageJson = new JSONObject();
                        imageJson.put("model_image", relativeImage);
                        String more = imageJson.toJSONString();
                        // list_order counts down from total: with 120 rows the first server row
                        // gets 120 and the last gets 1. This matches ORDER BY list_order DESC on
                        // the next read.
                        int listOrder = total - j;
                        //更新数据
                        ContentValues values = new ContentValues();
                        values.put("brand_id", brandId);
                        values.put("model_name", name);
                        values.put("model_en_name", en);
                        values.put("more", more);
                        values.put("update_time", timestamp);
                        values.put("list_order", listOrder);
                        // Rows are updated by id first. Only when no row matched is a full row
                        // inserted, with delete_time 0 so that the read query sees it. An update
                        // leaves delete_time and create_time as they were.
                        int affected = db.update("cmf_brand_model", values, "id=?", new String[]{String.valueOf(id)});
                        if (affected == 0) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("id", id);
                            insertValues.put("brand_id", brandId);
                            insertValues.put("model_name", name);
                            insertValues.put("model_en_name", en);
                            insertValues.put("create_time", timestamp);
                            insertValues.put("delete_time", 0);
                            insertValues.put("select_time", 0);
                            insertValues.put("more", more);
                            insertValues.put("update_time", timestamp);
                            insertValues.put("list_order", listOrder);
                            db.insert("cmf_brand_model", null, insertValues);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception batchEx) {
                    // A failing row aborts its whole batch: setTransactionSuccessful is skipped,
                    // endTransaction rolls the batch back, and the loop continues with the next
                    // batch.
                    Log.e("ModelWrite", "批次写入失败，start=" + i + ", end=" + end, batchEx);
                } finally {
                    db.endTransaction();
                }
                Log.e("ModelWrite", "写入批次完成：" + i + "-" + end + "/" + total);
            }
            long writeEnd = System.currentTimeMillis();
            Log.e("ModelWrite", "全部写入耗时=" + (writeEnd - writeStart) + " ms");
            // Stale deletion runs with the full id list, even when some batches were rolled back.
            activity.saveModelsToDbStale(db, brandId, idsToPersist);
        } catch (Exception e) {
            Log.e("ModelWrite", "数据库同步失败", e);
        } finally {
            Log.e("ModelWrite", "数据库同步全部完成，总耗时=" + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public final void saveModelsToDbStale(SQLiteDatabase db, int brandId, ArrayList<Integer> allIds) {
        // Deletes this brand's rows whose id is not in allIds; for example, local ids 1, 2, 3 and
        // 4 against server ids 2 and 3 removes 1 and 4. A null db or null list does nothing.
        if (db == null || allIds == null) return;
        long deleteStart = System.currentTimeMillis();
        Cursor cursor = null;
        
        try {
            // 找出本地存在但服务器已不存在的型号
            HashSet<Integer> validIdSet = new HashSet<>(allIds);
            ArrayList<Integer> obsoleteIds = new ArrayList<>();
            // Only ids of this brand are scanned, so other brands' rows are never read or removed.
            // Soft-deleted rows are included.
            cursor = db.rawQuery("SELECT id FROM cmf_brand_model WHERE brand_id = ?", new String[]{String.valueOf(brandId)});
            while (cursor.moveToNext()) {
                int dbId = cursor.getInt(0);
                if (!validIdSet.contains(dbId)) {obsoleteIds.add(dbId);
                }
            }
            //判断是否有
            if (!obsoleteIds.isEmpty()) {
                final int batchSize = 50;
                int deletedTotal = 0;
                // Deletes also run in transactions of 50. There is no catch per batch, so an
                // exception rolls back the current batch and skips the remaining ones through the
                // outer catch.
                for (int i = 0; i < obsoleteIds.size(); i += batchSize) {
                    int end = Math.min(i + batchSize, obsoleteIds.size());
                    db.beginTransaction();
                    try {
                        for (int j = i; j < end; j++) {
                            // Repeating brand_id in the condition removes a row only while it
                            // still belongs to this brand.
                            deletedTotal += db.delete(
                                    "cmf_brand_model",
                                    "id=? AND brand_id=?",
                                    new String[]{String.valueOf(obsoleteIds.get(j)), String.valueOf(brandId)}
                            );
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                Log.e("ModelWrite", "删除旧型号=" + deletedTotal + "条，耗时=" + (System.currentTimeMillis() - deleteStart) + " ms");
            } else {
                Log.e("ModelWrite", "没有需要删除的旧型号");
            }
        } catch (Exception e) {
            Log.e("ModelWrite", "删除旧型号失败", e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns whole seconds,
    // dropping milliseconds: 1,700,000,000,999 ms gives 1,700,000,000. Text that does not match
    // returns null.
    public static Long parseTimestamp(String timestampStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(timestampStr);
            long timestampMillis = date.getTime();
            return timestampMillis / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Screen adaptation scales by height instead of width.
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    // The design size is 750 dp along the height side chosen above.
    @Override
    public float getSizeInDp() {
        return 750;
    }
}
