/*
 * Shows the membrane templates stored for one phone model in a grid, splits them into four tabs by
 * markers in each membrane name, and opens a cutting screen when one is tapped. onCreate reads the
 * model's rows from SQLite into nine parallel lists, filters them for the current tab, then asks
 * the server for the list one page at a time. MessageHandler passes each reply to
 * handleMembraneResponse, which gathers the pages into a second set of lists. After the last page,
 * applyServerData replaces the shown lists if they differ, and a ClassifyModelShowTask is queued
 * on the write thread. saveMembranes and deleteStaleMembranes upsert and prune the cmf_membrane
 * rows in transactions of 50, while the shared AppConfig singleton supplies and receives cutType,
 * lineType, useEnglish and categoryType.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.ui.listener.MembraneOrderComparator;
import app.ui.listener.ListScrollListener;
import app.ui.listener.ClassifyModelShowTask;
import app.ui.listener.ClassifyMembraneCallback;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.DatabaseHelper;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.AppConfig;
import app.config.AppExecutors;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.dialog.ConfirmDialog;
import app.adapter.MembraneAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.MembraneDataInfo;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Implements CustomAdapt so the screen-size library scales layouts with the values from
 * getSizeInDp and isBaseOnWidth, and OnClickListener so the four tab buttons and the back area
 * share onClick.
 */
@SuppressLint("HandlerLeak")
public class ClassifyModelShowActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a finished activity alive.
     */
    @SuppressLint("HandlerLeak")
    public static class MessageHandler extends Handler {

        public WeakReference<ClassifyModelShowActivity> ref;
        /**
         * Body of the last server reply received with what 1034; each new reply overwrites it.
         */
        public String sStr;

        public MessageHandler(ClassifyModelShowActivity mActivity) {
            ref = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A cleared reference means the activity has been collected, so the message is
            // dropped.
            if (ref.get() == null) return;

            ClassifyModelShowActivity mActivity = ref.get();

            if (mActivity == null) return;

            // Server replies (what 1034) are handled whenever the activity is not destroyed, even
            // while it is stopped, so paging continues in the background; the status codes below
            // also need active.
            if (msg.what == 1034 && !mActivity.isDestroyed()){
                String mStr = (String) msg.obj;//获取接收到的数据
                this.sStr = mStr;
                if( this.sStr != null) {
                    handleMembraneResponse(mActivity, this.sStr);
                }
            }

            // Status messages after this point are ignored between onStop and onResume.
            if (!mActivity.active) return;

            switch (msg.what) {
                case 1020:
                    // Codes 1020, 1023 and 1022 each close the loading dialog if it is showing and
                    // toast their own string; nothing here requests the page again.
                    if (mActivity.dialog != null && mActivity.dialog.isShowing())
                        mActivity.dialog.cancel();
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.response_timeout));
                    break;
                case 1023:
                    if (mActivity.dialog != null && mActivity.dialog.isShowing())
                        mActivity.dialog.cancel();
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.error_connt_server));
                    break;
                // 设备连接成功
                case 1:
                    // bleConnected and wifiConnected live in the AppConfig singleton, so every
                    // screen that reads them sees the change.
                    AppConfig.getInstance().bleConnected = true;
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.tip_ble_connected));
                    break;
                // 设备断开连接
                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.tip_ble_close));
                    break;
                // 网络连接错误
                case 1022:
                    if (mActivity.dialog != null && mActivity.dialog.isShowing())
                        mActivity.dialog.cancel();
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.error_networt));
                    break;
                // Code 3 only clears the Wi-Fi flag and toasts; the dialog is left as it is.
                case 3:
                    AppConfig.getInstance().wifiConnected = false;
                    mActivity.tipHelper.showToast(mActivity.getString(R.string.tip_wifi_close));
                    break;
            }
        }
    }

    /**
     * Loading dialog shown until data arrives; it is closed by the local read when rows exist, by
     * a server error code, by applyServerData, or in onDestroy.
     */
    public Dialog dialog;
    public TipHelper tipHelper;
    public BluetoothDisconnectWatcher btWatcher;
    /**
     * Cleared in onStop and onDestroy and set again in onResume; MessageHandler checks it before
     * acting on status messages.
     */
    public boolean active = true;
    public MessageHandler handler;
    public ApiRequests httpRequest = new ApiRequests();

    /**
     * Server page to request next. It starts at 1, and handleMembraneResponse raises it by one per
     * reply until total_page is reached.
     */
    public int page = 1;
    public int pageSize = 100;//每页加载数
    /**
     * Filtered lists for the current tab, rebuilt by filterBytype and handed to MembraneAdapter;
     * entry k of each list describes grid cell k.
     */
    public List<String> modelNames = new ArrayList<>();
    public List<String> modelImgUrls = new ArrayList<>();
    public List<String> modelStars = new ArrayList<>();
    public List<Integer> modelMembraneId = new ArrayList<>();
    public MembraneAdapter adapter = null;
    public PreferenceHelper pHelper = new PreferenceHelper();

    public Button btnA, btnB, btnC, btnD;
    public GridView gridView;
    public TextView tvModelName;
    public LinearLayout layoutBack;
    /**
     * Set on the first grid tap and cleared only in onResume, so further taps are ignored until
     * the screen returns to the front.
     */
    public boolean isClick = false;//防止重复点击

    public ErrorDisplay errorDisplay;

    //数据保存
    public ArrayList<String> namesArr = new ArrayList<String>();
    /**
     * Nine parallel lists, names through more, that hold every membrane of the model; index i in
     * each list belongs to the same membrane. They are filled from SQLite, may be replaced by
     * applyServerData, and are what filterBytype filters and the item click searches by id.
     */
    public ArrayList<String> enNamesArr = new ArrayList<String>();
    public ArrayList<Integer> idArr = new ArrayList<Integer>();
    public ArrayList<Integer> starArr = new ArrayList<Integer>();
    public ArrayList<String> imgArr = new ArrayList<String>();
    public ArrayList<String> sizeArr = new ArrayList<String>();
    public ArrayList<String> xArr = new ArrayList<String>();
    public ArrayList<String> yArr = new ArrayList<String>();
    public ArrayList<String> moreArr = new ArrayList<String>();

    /**
     * Second set of parallel lists that gathers the server pages; it is cleared when page 1
     * arrives and appended to on every page.
     */
    public ArrayList<String> namesArr2 = new ArrayList<String>();
    public ArrayList<String> enNamesArr2 = new ArrayList<String>();
    public ArrayList<Integer> idArr2 = new ArrayList<Integer>();
    public ArrayList<Integer> starArr2 = new ArrayList<Integer>();
    public ArrayList<String> imgArr2 = new ArrayList<String>();
    public ArrayList<String> sizeArr2 = new ArrayList<String>();
    public ArrayList<String> xArr2 = new ArrayList<String>();
    public ArrayList<String> yArr2 = new ArrayList<String>();
    public ArrayList<String> moreArr2 = new ArrayList<String>();

    public String brandName;
    public String brandEnName;
    /**
     * Model whose membranes are shown; taken from MODEL_ID in the intent extras and used for the
     * local query, the server requests and the database writes.
     */
    public int modelId = 0;

    public String keyword = "";
    public String uploadFilePath = "";//服务器图片地址
    public String uploadBasePath = "";//本地上传地址
    public boolean createRus = true;

    /**
     * Because isBaseOnWidth returns false, 750 is the design height in dp that layouts are scaled
     * against.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
    /**
     * Any orientation requested is replaced by portrait.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Checks the app state, binds the views and reads the intent extras, then starts the local
     * read and the server paging; everything after the extras check runs only when extras are
     * present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, which the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityTracker.getInstance().addActivity(this);

        // A missing holder or state -1 finishes every tracked activity and starts SplashActivity;
        // state 1 only re-applies the language.
        AppContextHolder appContext = AppContextHolder.instance;
        if (appContext != null) {
            int state = appContext.state;
            if (state == -1) {
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this,SplashActivity.class));
                finish();
            }else if (state == 1){
                DateUtils.initLanguage(this);
            }
        }else {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this,SplashActivity.class));
            finish();
        }

        setContentView(R.layout.activity_model_classify);
        AppInitializer.getInstance().init(getApplicationContext(),this);
        DateUtils.setContentFitsSystemWindows(this,true);
        DateUtils.setTransparentStatusBar(this);
        tipHelper = new TipHelper(this);
        // Created on the main thread, so its posts and messages run there; the local read result,
        // the delayed first request and the server replies all come back through it.
        handler = new MessageHandler(this);
        errorDisplay = new ErrorDisplay(this);

        getApplicationContext();
        gridView = (GridView) findViewById(R.id.gridview);
        tvModelName = (TextView) this.findViewById(R.id.tv_model);
        layoutBack = (LinearLayout) this.findViewById(R.id.layout_back);
        btnA = (Button) this.findViewById(R.id.bt_a);
        btnB = (Button) this.findViewById(R.id.bt_b);
        btnC = (Button) this.findViewById(R.id.bt_c);
        btnD = (Button) this.findViewById(R.id.bt_d);

        btnA.setOnClickListener(this);
        btnB.setOnClickListener(this);
        btnC.setOnClickListener(this);
        btnD.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        // Shows the button of the tab stored in AppConfig in white and the others in grey; any
        // other cutType leaves all four buttons as the layout defines them.
        if (AppConfig.getInstance().cutType == 1) {
            btnA.setTextColor(Color.parseColor("#FFFFFF"));
            btnB.setTextColor(Color.parseColor("#524e4d"));
            btnC.setTextColor(Color.parseColor("#524e4d"));
            btnD.setTextColor(Color.parseColor("#524e4d"));
        } else if (AppConfig.getInstance().cutType == 2) {
            btnA.setTextColor(Color.parseColor("#524e4d"));
            btnB.setTextColor(Color.parseColor("#FFFFFF"));
            btnC.setTextColor(Color.parseColor("#524e4d"));
            btnD.setTextColor(Color.parseColor("#524e4d"));
        } else if (AppConfig.getInstance().cutType == 3) {
            btnA.setTextColor(Color.parseColor("#524e4d"));
            btnB.setTextColor(Color.parseColor("#524e4d"));
            btnC.setTextColor(Color.parseColor("#FFFFFF"));
            btnD.setTextColor(Color.parseColor("#524e4d"));
        }else if (AppConfig.getInstance().cutType == 4) {
            btnA.setTextColor(Color.parseColor("#524e4d"));
            btnB.setTextColor(Color.parseColor("#524e4d"));
            btnC.setTextColor(Color.parseColor("#524e4d"));
            btnD.setTextColor(Color.parseColor("#FFFFFF"));
        }


        //滚动监听
        gridView.setOnScrollListener(new ListScrollListener(this));

        // Any exception in the setup below is printed, and the screen keeps whatever was set
        // before it.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                // getInt gives 0 when MODEL_ID is absent, and that 0 is then used in the query and
                // the requests.
                modelId = bundle.getInt("MODEL_ID");
                String modelName = bundle.getString("MODEL_NAME");
                String modelEnName = bundle.getString("MODEL_EN_NAME");
                brandName = bundle.getString("BRAND_NAME");
                brandEnName = bundle.getString("BRAND_EN_NAME");
                // The title shows the English or the local model name depending on useEnglish; a
                // missing name gives an empty title.
                if (AppConfig.getInstance().useEnglish) {
                    if (modelEnName != null) {
                        tvModelName.setText(modelEnName);
                    } else {
                        tvModelName.setText("");
                    }
                } else {
                    if (modelName != null) {
                        tvModelName.setText(modelName);
                    } else {
                        tvModelName.setText("");
                    }
                }

                //根据地区设置图片地址
                if(AppConfig.getInstance().lineType == 0){
                    // lineType 0, 1 and 2 select fixed image hosts; any other value builds the
                    // prefix from the configured server URL.
                    this.uploadFilePath = "http://mini.images.example/upload/";
                }else if(AppConfig.getInstance().lineType == 1){
                    this.uploadFilePath = "http://eu.images.example/upload/";
                }else if(AppConfig.getInstance().lineType == 2){
                    this.uploadFilePath = "http://eu.media.example/upload/";
                }else{
                    this.uploadFilePath = AppConfig.getInstance().getServerUrl()+"/upload/";
                }
                this.uploadBasePath = "/sdcard/upload/";
                // With cutType 0 no branch in filterBytype matches, so this empties the filtered
                // lists and shows an empty grid until data arrives.
                filterBytype(0);

                // Each time the screen is created, the first filtering after the read uses tab 1,
                // because cutType is set here after the buttons took their colours from the stored
                // value.
                AppConfig.getInstance().cutType = 1;
                // The lists are emptied before the read appends to them, so rows from an earlier
                // fill are not kept.
                moreArr.clear();
                starArr.clear();
                namesArr.clear();
                enNamesArr.clear();
                idArr.clear();
                imgArr.clear();
                sizeArr.clear();
                xArr.clear();
                yArr.clear();

                // The dialog is closed when local rows exist, on a server error code, or when
                // applyServerData runs; in any other case it stays up.
                dialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35)+"...", true);
                dialog.show();
                // The read waits until the grid has been laid out, then is handed to
                // AppExecutors.runOnReadThread; the lists are filled there and the result is
                // handed back through handler.post.
                gridView.post(() -> AppExecutors.runOnReadThread(() -> {
                    SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
                    List<MembraneDataInfo> membraneDataInfos = new ArrayList<>();
                    Cursor query = null;
                    try {
                        // Only rows with delete_time 0 for this model are read. The ascending
                        // list_order is the starting order before MembraneOrderComparator re-sorts.
                        query = readableDatabase.rawQuery("SELECT id, membrane_name, membrane_en_name, more,img_url,size,f_x,f_y,star, list_order FROM cmf_membrane WHERE delete_time = 0 AND model_id = ? ORDER BY list_order ASC", new String[]{String.valueOf(modelId)});

                        // Numeric columns are read as strings and parsed, so a null or non-numeric
                        // value throws and ends in the catch below.
                        while (query.moveToNext()) {
                            MembraneDataInfo mb = new MembraneDataInfo();
                            mb.setName(query.getString(query.getColumnIndex("membrane_name")));
                            mb.setEn_name(query.getString(query.getColumnIndex("membrane_en_name")));
                            mb.setId(Integer.parseInt(query.getString(query.getColumnIndex("id"))));
                            mb.setImg(query.getString(query.getColumnIndex("img_url")));
                            mb.setMore(query.getString(query.getColumnIndex("more")));
                            mb.setSize(query.getString(query.getColumnIndex("size")));
                            mb.setY(query.getString(query.getColumnIndex("f_y")));
                            mb.setX(query.getString(query.getColumnIndex("f_x")));
                            mb.setStar(Integer.parseInt(query.getString(query.getColumnIndex("star"))));
                            mb.setListOrder(Integer.parseInt(query.getString(query.getColumnIndex("list_order"))));
                            membraneDataInfos.add(mb);
                        }

                        // Rows are copied into the lists only after the whole cursor has been
                        // read, so a failure partway through leaves the lists empty and the screen
                        // waits for the server data.
                        if(membraneDataInfos.size() > 0) {
                            Collections.sort(membraneDataInfos, new MembraneOrderComparator(this));
                            for (int i = 0; i < membraneDataInfos.size(); i++) {
                                this.enNamesArr.add(membraneDataInfos.get(i).getEn_name());
                                this.namesArr.add(membraneDataInfos.get(i).getName());
                                this.idArr.add(membraneDataInfos.get(i).getId());
                                // Stored image paths have the upload prefix removed by
                                // saveMembranes, so the current prefix is added back here for
                                // display.
                                this.imgArr.add(this.uploadFilePath + membraneDataInfos.get(i).getImg());
                                this.moreArr.add(membraneDataInfos.get(i).getMore());
                                this.sizeArr.add(membraneDataInfos.get(i).getSize());
                                this.xArr.add(membraneDataInfos.get(i).getX());
                                this.yArr.add(membraneDataInfos.get(i).getY());
                                this.starArr.add(membraneDataInfos.get(i).getStar());
                            }

                        }
                    } catch (Exception ex) {
                        // A failure is only logged; the post below still runs, so the server
                        // request is made either way.
                        Log.e("BrandQuery", "查询失败", ex);
                    } finally {
                        if(null != query) {
                            query.close();
                        }
                    }

                    // Runs on the main thread. The dialog is closed and the grid filled only when
                    // local rows exist; otherwise the dialog stays up until a server reply
                    // arrives.
                    this.handler.post(() -> {
                        // 获取当前选中的type
                        if (enNamesArr != null && enNamesArr.size() > 0) {
                            if (dialog != null && dialog.isShowing())
                                dialog.cancel();
                            filterBytype(AppConfig.getInstance().cutType);
                        }

                        // The first server page is requested 250 ms after the local result is
                        // applied, with handler passed so the reply can reach MessageHandler.
                        this.handler.postDelayed(() -> {
                            this.httpRequest.listModelProducts(this.handler, AppConfig.getInstance().lineType, this.pHelper.getPreference(ClassifyModelShowActivity.this, "token"), this.modelId, this.pageSize, this.page);
                        }, 250);
                    });

                }));


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Where a letter's last marker, "-X" or "-(X", stands in the name; -1 when it has none.
     */
    static int mark(String name, String letter) {
        // Example: in "X-(A)-B" the marker "-(A" starts at 1 and "-A" is absent, so the result for
        // A is 1; for B it is 5.
        return Math.max(name.lastIndexOf("-" + letter), name.lastIndexOf("-(" + letter));
    }

    /**
     * Rebuilds the four filtered lists from the full lists for tab cutType (1 to 4), keeping the
     * order of the full lists, and installs a new MembraneAdapter; any other value gives an empty
     * grid.
     */
    public final void filterBytype(int cutType) {
        ArrayList<String>list = new ArrayList<>();
        list.clear();
        this.modelNames.clear();
        this.modelStars.clear();
        this.modelImgUrls.clear();
        this.modelMembraneId.clear();

        // A name must contain "-A", "-(A)", "-(A-)" or "-(A+)". If it also has a B, C or D marker
        // ("-B" or "-(B" and so on), only the first of those found, in that order, is compared: the
        // name is kept when its last A marker lies after it. Example: "X-B-A" is kept here but not
        // on tab 2. "X-(A)-B" is not kept here because its A marker lies before "-B", yet it is
        // kept on tab 2.
        if (cutType == 1) {
            for (int i = 0; i < namesArr.size(); i++) {
                String rNameTmp = namesArr.get(i);
                String rEnNameTmp = enNamesArr.get(i);
                String rImgUrlTmp = imgArr.get(i);
                // Stars go to the adapter as strings.
                String rStarTmp = String.valueOf(starArr.get(i));
                int rModelMId = idArr.get(i);
                if(rNameTmp.lastIndexOf("-A") == -1 && rNameTmp.lastIndexOf("-(A)") == -1 && rNameTmp.lastIndexOf("-(A-)") == -1 && rNameTmp.lastIndexOf("-(A+)") == -1) {
                    continue;
                }

                if (mark(rNameTmp, "B") != -1){
                    //A B共存的时候 需要通过位置来确定应该显示 -A 还是 -B的膜
                    if (mark(rNameTmp, "A") > mark(rNameTmp, "B")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "C") != -1){
                    //A C共存的时候 需要通过位置来确定应该显示 -A 还是 -C的膜
                    if (mark(rNameTmp, "A") > mark(rNameTmp, "C")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "D") != -1){
                    //A D共存的时候 需要通过位置来确定应该显示 -A 还是 -D的膜
                    if (mark(rNameTmp, "A") > mark(rNameTmp, "D")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else{
                    if (AppConfig.getInstance().useEnglish) {
                        this.modelNames.add(rEnNameTmp);
                    } else {
                        this.modelNames.add(rNameTmp);
                    }
                    this.modelImgUrls.add(rImgUrlTmp);
                    this.modelStars.add(rStarTmp);
                    this.modelMembraneId.add(rModelMId);
                }
            }

        } else if (cutType == 2) {
            // Tab 2 needs a B marker. Of the A, C and D markers present, only the first one found
            // in that order is compared, and the name is kept when its last B marker lies after
            // that one. Example: "X-A-B" is kept here; "X-B-C" is not, and it shows on tab 3
            // instead.
            for (int i = 0; i < namesArr.size(); i++) {
                String rNameTmp = namesArr.get(i);
                String rEnNameTmp = enNamesArr.get(i);
                String rImgUrlTmp = imgArr.get(i);
                String rStarTmp = String.valueOf(starArr.get(i));
                int rModelMId = idArr.get(i);
                if(rNameTmp.lastIndexOf("-B") == -1 && rNameTmp.lastIndexOf("-(B)") == -1 && rNameTmp.lastIndexOf("-(B-)") == -1 && rNameTmp.lastIndexOf("-(B+)") == -1) {
                    continue;
                }
                if (mark(rNameTmp, "A") != -1){
                    //A B共存的时候 需要通过位置来确定应该显示 -A 还是 -B的膜
                    if (mark(rNameTmp, "B") > mark(rNameTmp, "A")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "C") != -1){
                    //B C共存的时候 需要通过位置来确定应该显示 -B 还是 -C的膜
                    if (mark(rNameTmp, "B") > mark(rNameTmp, "C")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "D") != -1){
                    //B D并存的时候 需要通过位置来确定应该显示 -B 还是 -D的膜
                    if (mark(rNameTmp, "B") > mark(rNameTmp, "D")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else{
                    if (AppConfig.getInstance().useEnglish) {
                        this.modelNames.add(rEnNameTmp);
                    } else {
                        this.modelNames.add(rNameTmp);
                    }
                    this.modelImgUrls.add(rImgUrlTmp);
                    this.modelStars.add(rStarTmp);
                    this.modelMembraneId.add(rModelMId);
                }
            }

        } else if (cutType == 3) {
            // Tab 3 needs a C marker and compares it with the first of the A, B or D markers
            // present. Example: in "X-C-D" the C marker is at 1 and the D marker is at 3, so the
            // name is not kept here; on tab 4 the D marker lies after C and it is kept.
            for (int i = 0; i < namesArr.size(); i++) {
                String rNameTmp = namesArr.get(i);
                String rEnNameTmp = enNamesArr.get(i);
                String rImgUrlTmp = imgArr.get(i);
                String rStarTmp = String.valueOf(starArr.get(i));
                int rModelMId = idArr.get(i);
                if(rNameTmp.lastIndexOf("-C") == -1 && rNameTmp.lastIndexOf("-(C)") == -1 && rNameTmp.lastIndexOf("-(C-)") == -1 && rNameTmp.lastIndexOf("-(C+)") == -1) {
                    continue;
                }
                if (mark(rNameTmp, "A") != -1){
                    //A C共存的时候 需要通过位置来确定应该显示 -A 还是 -C的膜
                    if (mark(rNameTmp, "C") > mark(rNameTmp, "A")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "B") != -1){
                    //B C共存的时候 需要通过位置来确定应该显示 -B 还是 -C的膜
                    if (mark(rNameTmp, "C") > mark(rNameTmp, "B")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "D") != -1){
                    //C D共存的时候 需要通过位置来确定应该显示 -C 还是 -D的膜
                    if (mark(rNameTmp, "C") > mark(rNameTmp, "D")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else{
                    if (AppConfig.getInstance().useEnglish) {
                        this.modelNames.add(rEnNameTmp);
                    } else {
                        this.modelNames.add(rNameTmp);
                    }
                    this.modelImgUrls.add(rImgUrlTmp);
                    this.modelStars.add(rStarTmp);
                    this.modelMembraneId.add(rModelMId);
                }
            }

        }else if (cutType == 4) {
            // Tab 4 needs a D marker and compares it with the first of the A, B or C markers
            // present. Only that first one counts: in "X-A-D-B" the D marker lies after the A
            // marker, so the name is kept here, and it is also kept on tab 2.
            for (int i = 0; i < namesArr.size(); i++) {
                String rNameTmp = namesArr.get(i);
                String rEnNameTmp = enNamesArr.get(i);
                String rImgUrlTmp = imgArr.get(i);
                String rStarTmp = String.valueOf(starArr.get(i));
                int rModelMId = idArr.get(i);
                if(rNameTmp.lastIndexOf("-D") == -1 && rNameTmp.lastIndexOf("-(D)") == -1 && rNameTmp.lastIndexOf("-(D-)") == -1 && rNameTmp.lastIndexOf("-(D+)") == -1) {
                    continue;
                }
                if (mark(rNameTmp, "A") != -1){
                    //A D共存的时候 需要通过位置来确定应该显示 -A 还是 -D的膜
                    if (mark(rNameTmp, "D") > mark(rNameTmp, "A")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "B") != -1){
                    //B D共存的时候 需要通过位置来确定应该显示 -B 还是 -D的膜
                    if (mark(rNameTmp, "D") > mark(rNameTmp, "B")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else if (mark(rNameTmp, "C") != -1){
                    //C D共存的时候 需要通过位置来确定应该显示 -C 还是 -D的膜
                    if (mark(rNameTmp, "D") > mark(rNameTmp, "C")){
                        if (AppConfig.getInstance().useEnglish) {
                            this.modelNames.add(rEnNameTmp);
                        } else {
                            this.modelNames.add(rNameTmp);
                        }
                        this.modelImgUrls.add(rImgUrlTmp);
                        this.modelStars.add(rStarTmp);
                        this.modelMembraneId.add(rModelMId);
                    }

                }else{
                    if (AppConfig.getInstance().useEnglish) {
                        this.modelNames.add(rEnNameTmp);
                    } else {
                        this.modelNames.add(rNameTmp);
                    }
                    this.modelImgUrls.add(rImgUrlTmp);
                    this.modelStars.add(rStarTmp);
                    this.modelMembraneId.add(rModelMId);
                }
            }

        }

        // A non-empty result gets a new adapter and a click listener bound to the lists just
        // built.
        if(this.modelNames != null && this.modelNames.size() > 0){

            adapter = new MembraneAdapter(
                    getApplicationContext(),
                    this.modelNames,
                    this.modelImgUrls,
                    this.modelStars,
                    this.modelMembraneId
            );

            gridView.setAdapter(adapter);

            //gridView点击事件
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // Blocks a second tap while the first one is opening a screen.
                    if (isClick) return;
                    isClick = true;
                    final MembraneDataCutInfo mc = new MembraneDataCutInfo();

                    boolean exte = false;
                    boolean doubleClick = false;
                    // position indexes the filtered lists, which hold only name, image, star and
                    // id, so the other fields are looked up by id in the full lists.
                    int rId = modelMembraneId.get(position);
                    String rName = modelNames.get(position);
                    String rEnName = "";
                    String rSize = "";
                    String rMore = "";
                    String rX = "";
                    String rY = "";

                    mc.setModelUrl(modelImgUrls.get(position));
                    // Stops at the first matching id. If no id matches, exte stays false, no
                    // screen opens and isClick stays set.
                    for (int i = 0; i < idArr.size(); i++) {
                        if(idArr.get(i) == rId){
                            exte = true;
                            rEnName = enNamesArr.get(i);
                            rSize = sizeArr.get(i);
                            rMore = moreArr.get(i);
                            rX = xArr.get(i);
                            rY = yArr.get(i);
                            mc.setBrandName(brandName);
                            mc.setBrandEnName(brandEnName);
                            mc.setMembraneName(namesArr.get(i));
                            mc.setMembraneEnName(rEnName);
                            mc.setModelMemBraneId(idArr.get(i));
                            mc.setModelSize(rSize);
                            mc.setModelX(rX);
                            mc.setModelY(rY);
                            mc.setModelFileMore(rMore);
                            mc.setModelStart(starArr.get(i));
                            // categoryType is read from AppConfig at tap time and travels with the
                            // cut data.
                            mc.setSelectType(AppConfig.getInstance().categoryType);
                            break;
                        }
                    }

                    // The test uses the displayed name, which is the English name when useEnglish
                    // is set. A name such as "X-DA" passes only the tab 4 test.
                    if (rName != null && rName.lastIndexOf("-DA") != -1)
                        doubleClick = true;

                    // Tab 3 opens TearingFoilCuttingActivity, and tab 2 with categoryType 100 or
                    // 114 opens BackFilmCuttingActivity. Every other case opens
                    // OtherFilmCuttingActivity, unless the name contains "-DA", fullEdgeTipEnabled
                    // is set and categoryType is 100; then a ConfirmDialog with
                    // ClassifyMembraneCallback is shown instead.
                    if (exte) {
                        if (AppConfig.getInstance().cutType == 3) {
                            //剥离膜 tear off
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(ClassifyModelShowActivity.this, TearingFoilCuttingActivity.class);
                            bundle.putSerializable("MEMBRANE_CUT_DATA", mc);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return;
                        } else if ( AppConfig.getInstance().cutType == 2 && ( AppConfig.getInstance().categoryType == 100 || AppConfig.getInstance().categoryType == 114 ) ) {
                            //后膜
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(ClassifyModelShowActivity.this, BackFilmCuttingActivity.class);
                            bundle.putSerializable("MEMBRANE_CUT_DATA", mc);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return;
                        } else {
                            if (doubleClick && AppConfig.getInstance().fullEdgeTipEnabled) {
                                if (AppConfig.getInstance().categoryType == 100) {
                                    ConfirmDialog dialog = new ConfirmDialog(ClassifyModelShowActivity.this);
                                    dialog.message = getString(R.string.full_edge_tip);
                                    dialog.title = getString(R.string.tip);
                                    dialog.listener = new ClassifyMembraneCallback(ClassifyModelShowActivity.this, dialog, mc);
                                    dialog.show();
                                    return;
                                }

                            }
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(ClassifyModelShowActivity.this, OtherFilmCuttingActivity.class);
                            bundle.putSerializable("MEMBRANE_CUT_DATA", mc);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            });

        } else {
            // An empty result still gets a new adapter over the emptied lists, so the grid shows
            // no cells.
            adapter = new MembraneAdapter(
                    getApplicationContext(),
                    this.modelNames,
                    this.modelImgUrls,
                    this.modelStars,
                    this.modelMembraneId
            );
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tab button recolours the four buttons, stores its tab in AppConfig.cutType, which the
     * item click also reads, and refilters the lists already held without loading anything again.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_a:
                btnA.setTextColor(Color.parseColor("#FFFFFF"));
                btnB.setTextColor(Color.parseColor("#524e4d"));
                btnC.setTextColor(Color.parseColor("#524e4d"));
                btnD.setTextColor(Color.parseColor("#524e4d"));
                AppConfig.getInstance().cutType = 1;
                filterBytype(AppConfig.getInstance().cutType);
                break;
            case R.id.bt_b:
                btnA.setTextColor(Color.parseColor("#524e4d"));
                btnB.setTextColor(Color.parseColor("#FFFFFF"));
                btnC.setTextColor(Color.parseColor("#524e4d"));
                btnD.setTextColor(Color.parseColor("#524e4d"));
                AppConfig.getInstance().cutType = 2;
                filterBytype(AppConfig.getInstance().cutType);
                break;
            case R.id.bt_c:
                btnA.setTextColor(Color.parseColor("#524e4d"));
                btnB.setTextColor(Color.parseColor("#524e4d"));
                btnC.setTextColor(Color.parseColor("#FFFFFF"));
                btnD.setTextColor(Color.parseColor("#524e4d"));
                AppConfig.getInstance().cutType = 3;
                filterBytype(AppConfig.getInstance().cutType);
                break;
            case R.id.bt_d:
                btnA.setTextColor(Color.parseColor("#524e4d"));
                btnB.setTextColor(Color.parseColor("#524e4d"));
                btnC.setTextColor(Color.parseColor("#524e4d"));
                btnD.setTextColor(Color.parseColor("#FFFFFF"));
                AppConfig.getInstance().cutType = 4;
                filterBytype(AppConfig.getInstance().cutType);
                break;

            case R.id.layout_back:
                // Disabled so that a second tap while the activity is finishing does nothing.
                layoutBack.setEnabled(false);
                this.finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing active and the handler queue stops the delayed first request and any queued
        // reply or status message; messages that arrive later are dropped by the isDestroyed and
        // active checks.
        this.active = false;
        ActivityTracker.getInstance().removeActivity(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A watcher is registered on resume when none is held and unregistered in onStop, so only one
     * is registered while the screen is visible. isClick is reset here, which is what re-enables grid
     * taps after returning.
     */
    @Override
    public void onResume() {
        super.onResume();

        isClick = false;
        active = true;
        if (btWatcher == null) {
            btWatcher = new BluetoothDisconnectWatcher(this, handler);
            btWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        // The watcher is released so that the next onResume registers a new one with handler.
        if (btWatcher != null) {
            btWatcher.unregister();
            btWatcher = null;
        }
    }

    /**
     * Static so that MessageHandler can call it with the weakly held activity. Each reply is one
     * page: code, a data array of membranes and a page object with total_page. A non-zero code
     * closes the dialog and shows the error; otherwise the page is appended to the second lists,
     * and then either the next page is requested or, on the last page, the result is applied and
     * queued for writing.
     */
    public static void handleMembraneResponse(ClassifyModelShowActivity mActivity, String value) {
        //  接收http请求后，返回的json数据
        if (mActivity == null) return;

        try {
            JSONObject jsonObj = JSON.parseObject(value);

            // A reply without code throws when the Integer is unboxed and ends in the catch below,
            // which stops the paging.
            int rCode = jsonObj.getInteger("code");
            if (rCode != 0) {
                if (mActivity.dialog != null && mActivity.dialog.isShowing())
                    mActivity.dialog.cancel();

                mActivity.errorDisplay.showError(rCode);
                return;
            }

            // Page 1 starts a new collection, so lists left from an earlier pass are dropped.
            if (mActivity.page == 1) {
                mActivity.enNamesArr2.clear();
                mActivity.namesArr2.clear();
                mActivity.idArr2.clear();
                mActivity.imgArr2.clear();
                mActivity.moreArr2.clear();
                mActivity.sizeArr2.clear();
                mActivity.xArr2.clear();
                mActivity.yArr2.clear();
                mActivity.starArr2.clear();
            }

            // 获取其中的data
            String dataStr = jsonObj.getString("data");
            List<MembraneDataInfo> list = JSON.parseArray(dataStr, MembraneDataInfo.class);

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    MembraneDataInfo mb = list.get(i);
                    // Null entries in the array are skipped, which keeps all nine lists the same
                    // length.
                    if (mb != null) {
                        mActivity.enNamesArr2.add(mb.getEn_name());
                        mActivity.namesArr2.add(mb.getName());
                        mActivity.idArr2.add(mb.getId());
                        // Image paths are kept exactly as the server sent them; saveMembranes
                        // removes the upload prefix before storing them.
                        mActivity.imgArr2.add(mb.getImg());
                        mActivity.moreArr2.add(mb.getMore());
                        mActivity.sizeArr2.add(mb.getSize());
                        mActivity.xArr2.add(mb.getX());
                        mActivity.yArr2.add(mb.getY());
                        mActivity.starArr2.add(mb.getStar());
                    }
                }
            }

            // 获取总页数
            String pageStr = jsonObj.getString("page");
            JSONObject pageObj = JSON.parseObject(pageStr);
            int totalPage = pageObj.getInteger("total_page");

            // Collection ends when this page is the last one or the server reports no pages.
            // Example: total_page 3 and pageSize 100 give requests for pages 1, 2 and 3, then this
            // branch runs with up to 300 entries.
            if (mActivity.page == totalPage || totalPage == 0) {
                // 保存服务器数据到本地数据库 + 校正UI中已显示的数据
                int handleId = mActivity.modelId;
                String handleUpload = mActivity.uploadFilePath;
                // Copies are taken so that the UI update and the write task work on lists that a
                // later page-1 clear of the second lists cannot change; both receive the same
                // copies.
                ArrayList<Integer> handleIdArr2 = new ArrayList<>(mActivity.idArr2);
                ArrayList<String> handleNamesArr2 = new ArrayList<>(mActivity.namesArr2);
                ArrayList<String> handleEnNamesArr2 = new ArrayList<>(mActivity.enNamesArr2);
                ArrayList<String> handleImgArr2 = new ArrayList<>(mActivity.imgArr2);
                ArrayList<String> finalMoreArr2 = new ArrayList<>(mActivity.moreArr2);
                ArrayList<String> finalSizeArr2 = new ArrayList<>(mActivity.sizeArr2);
                ArrayList<String> finalXArr2 = new ArrayList<>(mActivity.xArr2);
                ArrayList<String> finalYArr2 = new ArrayList<>(mActivity.yArr2);
                ArrayList<Integer> finalStarArr2 = new ArrayList<>(mActivity.starArr2);

                // 1. 使用服务器数据更新 ArrayList + 校正UI中的脏数据
                mActivity.applyServerData(handleIdArr2, handleNamesArr2, handleEnNamesArr2, handleImgArr2,
                        finalMoreArr2, finalSizeArr2, finalXArr2, finalYArr2,
                        finalStarArr2);

                // 2. 后台线程同步到SQLite
                AppExecutors.runOnWriteThread(new ClassifyModelShowTask(
                        mActivity, handleId, handleUpload, handleIdArr2, handleNamesArr2, handleEnNamesArr2,
                        handleImgArr2, finalMoreArr2, finalSizeArr2,
                        finalXArr2, finalYArr2, finalStarArr2
                ));
                Log.e("Membrane", "服务器数据全部获取完成，UI已优先处理，数据库后台同步开始，size=" + handleIdArr2.size());
                return;
            }
            // Otherwise the next page is requested with the same model, token and page size, and
            // handler is passed again as the receiver.
            mActivity.page++;
            mActivity.httpRequest.listModelProducts(mActivity.handler, AppConfig.getInstance().lineType, mActivity.pHelper.getPreference(mActivity, "token"), mActivity.modelId, mActivity.pageSize, mActivity.page);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存膜数据到SQLite — 每 50 条使用一个事务批量写入
     */
    public static void saveMembranes(ClassifyModelShowActivity mActivity, int modelId, String upload, List idArr2, List namesArr2, List enNamesArr2, List imgArr2, List moreArr2, List sizeArr2, List xArr2, List yArr2, List starArr2) {
        // Writes the full server list for modelId: each entry is updated by id or inserted,
        // list_order keeps the server order, and rows of the model that the server did not return
        // are deleted afterwards. A null or empty list deletes every row of the model.
        try {
            if (idArr2 == null || idArr2.isEmpty()) {
                // 服务器返回空数据，清空该 model 下所有旧数据
                mActivity.deleteStaleMembranes(modelId, new HashSet<Integer>());
                Log.e("MembraneWrite", "服务器没有返回膜数据，开始清理旧数据");
                return;
            }

            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(mActivity.getApplicationContext()).getWritableDatabase();
            String dateTime = DateUtils.now();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // update_time is the current time from DateUtils.now() in epoch seconds; if parsing
            // fails it stays null and null is stored.
            Long update_time = null;
            try {
                update_time = dateFormat.parse(dateTime).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int totalsize = idArr2.size();

            // 分批处理，每批 50 条
            int BATCH_SIZE = 50;
            // Example: 120 entries give the batches 0 to 49, 50 to 99 and 100 to 119, each in its
            // own transaction.
            for (int batchStart = 0; batchStart < totalsize; batchStart += BATCH_SIZE) {
                int batchEnd = Math.min(batchStart + BATCH_SIZE, totalsize);

                // 每批使用事务
                sqLiteDatabase.beginTransaction();
                try {
                    for (int gg = batchStart; gg < batchEnd; gg++) {
                        // The casts on the raw lists throw for an element of another type; that
                        // exception is caught for the batch.
                        int membraneId = (Integer) idArr2.get(gg);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("model_id", modelId);
                        contentValues.put("membrane_name", (String) namesArr2.get(gg));
                        contentValues.put("membrane_en_name", (String) enNamesArr2.get(gg));
                        // img_url is stored without the upload prefix for the current line, so
                        // onCreate can rebuild the URL with whatever uploadFilePath applies then.
                        contentValues.put("img_url", mActivity.stripPrefix((String) imgArr2.get(gg), upload));
                        contentValues.put("more", (String) moreArr2.get(gg));
                        contentValues.put("f_x", (String) xArr2.get(gg));
                        contentValues.put("f_y", (String) yArr2.get(gg));
                        contentValues.put("size", (String) sizeArr2.get(gg));
                        contentValues.put("star", (Integer) starArr2.get(gg));
                        contentValues.put("update_time", update_time);
                        // list_order 降序：服务器第一个 = 最大值(totalsize)，最后一个 = 1
                        int descOrder = totalsize - gg;
                        contentValues.put("list_order", descOrder);

                        // Update by id first; only when no row has that id is a full row inserted.
                        // Updates leave create_time and delete_time as stored, so a row
                        // whose delete_time is not 0 stays out of the local query.
                        int row = sqLiteDatabase.update("cmf_membrane", contentValues, "id=?", new String[]{String.valueOf(membraneId)});
                        // The insert also sets create_time, delete_time 0 and the text "null" for
                        // s_x and s_y, columns that the update leaves untouched.
                        if (row == 0) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put("id", membraneId);
                            insertValues.put("model_id", modelId);
                            insertValues.put("membrane_name", (String) namesArr2.get(gg));
                            insertValues.put("membrane_en_name", (String) enNamesArr2.get(gg));
                            insertValues.put("create_time", update_time);
                            insertValues.put("delete_time", 0);
                            insertValues.put("img_url", mActivity.stripPrefix((String) imgArr2.get(gg), upload));
                            insertValues.put("more", (String) moreArr2.get(gg));
                            insertValues.put("size", (String) sizeArr2.get(gg));
                            insertValues.put("f_x", (String) xArr2.get(gg));
                            insertValues.put("f_y", (String) yArr2.get(gg));
                            insertValues.put("star", (Integer) starArr2.get(gg));
                            insertValues.put("s_x", "null");
                            insertValues.put("s_y", "null");
                            insertValues.put("update_time", update_time);
                            insertValues.put("list_order", descOrder);

                            // insert returns -1 on failure; the failure is only logged and the
                            // batch continues.
                            long insertId = sqLiteDatabase.insert("cmf_membrane", null, insertValues);
                            if (insertId != -1) {
                                Log.e("MembraneWrite", "id=" + membraneId + " 插入成功，list_order=" + descOrder);
                            } else {
                                Log.e("MembraneWrite", "插入失败，id=" + membraneId);
                            }
                        }
                    }
                    // Reached only when no exception was thrown; otherwise endTransaction rolls
                    // back this batch while later batches still run, and the stale-row deletion
                    // afterwards still uses every server id.
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("MembraneWrite", "批量写入失败 start=" + batchStart + ", end=" + batchEnd, e);
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }

            // 删除本地有但服务器没返回的旧数据
            mActivity.deleteStaleMembranes(modelId, new HashSet<Integer>(idArr2));

            Log.e("MembraneWrite", "服务器数据同步完成，modelId=" + modelId + ", total=" + totalsize);

        } catch (Exception e) {
            Log.e("MembraneWrite", "数据库同步失败", e);
        }
    }

    /** 移除前缀 */
    public final String stripPrefix(String url, String prefix) {
        // Removes every occurrence of prefix, not only a leading one. Example: with prefix "P/",
        // "P/a.png" becomes "a.png". A null url gives "", and a null or empty prefix returns url
        // unchanged.
        if (url == null) return "";
        if (prefix != null && prefix.length() != 0) return url.replace(prefix, "");
        return url;
    }

    /** 删除本地有但服务器没返回的旧数据 */
    public final void deleteStaleMembranes(int modelId, HashSet<Integer> serverIds) {
        // Collects every id stored for modelId that is not in serverIds, whatever its delete_time,
        // and deletes those rows in transactions of 50; an empty serverIds removes every row of
        // the model.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            cursor = db.rawQuery("SELECT id FROM cmf_membrane WHERE model_id = ?",
                    new String[]{String.valueOf(modelId)});
            if (cursor == null) return;
            List<Integer> localIds = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                int lid = cursor.getInt(cursor.getColumnIndex("id"));
                if (!serverIds.contains(lid)) {
                    localIds.add(lid);
                }
            }
            // Closed before the deletes and set to null so that the finally block does not close
            // it a second time.
            cursor.close();
            cursor = null;

            // When nothing is stale, no write transaction is opened.
            if (localIds.isEmpty()) return;

            // 分批删除
            int delTotal = localIds.size();
            int deleted = 0;
            int DEL_BATCH = 50;
            for (int i = 0; i < delTotal; i += DEL_BATCH) {
                int end = Math.min(i + DEL_BATCH, delTotal);
                db.beginTransaction();
                try {
                    // Each delete also matches model_id, so only this model's row with that id is
                    // removed.
                    for (int j = i; j < end; j++) {
                        int delCount = db.delete("cmf_membrane", "id=? AND model_id=?",
                                new String[]{String.valueOf(localIds.get(j)), String.valueOf(modelId)});
                        deleted += delCount;
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("MembraneWrite", "删除旧数据批次失败", e);
                } finally {
                    db.endTransaction();
                }
            }
            Log.e("MembraneWrite", "删除旧数据共 " + deleted + " 条");
        } catch (Exception e) {
            Log.e("MembraneWrite", "删除旧数据失败", e);
        } finally {
            if (cursor != null) {
                try { cursor.close(); } catch (Exception ignored) {}
            }
        }
    }

    /** 使用服务器返回的数据更新 ArrayList（在主线程执行，保证与适配器一致） + 重新渲染UI */
    public final void applyServerData(List<Integer> idArr2, List<String> namesArr2, List<String> enNamesArr2,
                                 List<String> imgArr2, List<String> moreArr2, List<String> sizeArr2,
                                 List<String> xArr2, List<String> yArr2, List<Integer> starArr2) {
        // The screen is refreshed only when the counts differ, some local id is missing from the
        // server list, or its size differs. Example: local ids [1,2,3] and server ids [3,2,1] with
        // equal sizes match, so the order and fields already on screen are left as they are.
        if (idArr2 == null || idArr == null) return;

        // The set makes each membership test constant time; the size of the matching server entry
        // is then found through indexOf on the server id list.
        HashSet<Integer> serverIds = new HashSet<Integer>(idArr2);

        // Different counts force a refresh without the per-id check.
        boolean needRefresh = (idArr.size() != idArr2.size());
        if (!needRefresh) {
            for (int i = 0; i < idArr.size(); i++) {
                // String.valueOf turns a null size into "null", so two null sizes count as equal.
                if (!serverIds.contains(idArr.get(i)) || !String.valueOf(sizeArr.get(i)).equals(String.valueOf(sizeArr2.get(idArr2.indexOf(idArr.get(i)))))) {
                    needRefresh = true;
                    break;
                }
            }
        }

        // The dialog is closed in every case. Example: with no local rows and an empty server
        // list, both counts are 0, so nothing is refreshed and only the dialog closes.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
        if (!needRefresh) return;

        Log.e("membrane info", "使用服务器数据，size=" + idArr2.size());

        // The shown lists are replaced in server order; image entries then hold the paths as the
        // server sent them, not with the prefix added in onCreate.
        moreArr.clear();
        starArr.clear();
        namesArr.clear();
        enNamesArr.clear();
        idArr.clear();
        imgArr.clear();
        sizeArr.clear();
        xArr.clear();
        yArr.clear();

        moreArr.addAll(moreArr2);
        starArr.addAll(starArr2);
        namesArr.addAll(namesArr2);
        enNamesArr.addAll(enNamesArr2);
        idArr.addAll(idArr2);
        imgArr.addAll(imgArr2);
        sizeArr.addAll(sizeArr2);
        xArr.addAll(xArr2);
        yArr.addAll(yArr2);

        // 主线程重新渲染UI，确保显示与服务器数据一致
        if (dialog != null && dialog.isShowing()) dialog.cancel();
        // Uses the tab currently stored in AppConfig, which a tab tap may have changed while the
        // pages were loading.
        filterBytype(AppConfig.getInstance().cutType);
    }

}
