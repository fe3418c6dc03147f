/*
 * Lists the brands of one product category in a letter-indexed grid, lets the user open a brand
 * (some only after a password prompt) or search models on the server, and mirrors the brand list
 * into a local SQLite table. onCreate reads the category from the launching Intent and posts a
 * BrandLoader to the read executor. Server replies come back as Messages to the static
 * BrandHandler, whose what 1032 branch calls parseBrandResponse. That method collects pages in the
 * listBrand* lists and requests more until the last page. It then hands copies to a
 * BrandImageRunnable on the write executor and rebuilds the grid from the searchBrand* lists when
 * they differ from the new data. Both list groups are parallel lists that must stay index-aligned,
 * and isDoubleClick blocks a second open until a dialog, an error or onResume clears it.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import app.util.DateUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.adapter.BrandAdapter;
import app.ui.listener.BrandImageNoOpListener;
import app.ui.listener.BrandImageScrollListener;
import app.ui.listener.BrandItemClickListener;
import app.ui.listener.BrandLoader;
import app.ui.listener.BrandImageRunnable;
import app.ui.listener.BrandSelectListener;
import app.ui.listener.ClearHistoryDialogListener;
import app.ui.listener.HttpResponseCallback;
import app.ui.listener.OtherFilmChoiceCallback;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppExecutors;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.BluetoothDisconnectWatcher;
import app.config.DatabaseHelper;
import app.config.ErrorDisplay;
import app.config.NetInterceptor;
import app.config.PreferenceHelper;
import app.config.StringPair;
import app.config.TipHelper;
import app.config.SystemTrustManager;
import app.dialog.ConfirmDialog;
import app.dialog.PasswordDialog;
import app.dialog.PinyinComparator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DecodeFormat;
import com.ixderex.data.ClassTypeDataInfo;
import com.ixderex.data.MembraneDataCutInfo;
import com.ixderex.data.SearchDataInfo;
import com.ixderex.view.HeaderGridView;
import com.ixderex.view.SideBar;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements AndroidAutoSize's CustomAdapt. getSizeInDp returns 750 and isBaseOnWidth returns
 * false, so this screen is scaled against a 750 dp design height rather than a width. The lint
 * suppressions cover the inner Handler subclass, layout inflation with a null parent and
 * upper-casing with the default locale.
 */
@SuppressLint({"HandlerLeak", "NewApi", "DefaultLocale", "InflateParams"})
public class BrandImageActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    // Search and history buttons; both are wired to onClick, which dispatches on the view id.
    public Button bt_search, bt_record;
    public EditText et_search;
    public TextView tv_showType;

    public SideBar sideBar;
    public LinearLayout layout_back;
    public HeaderGridView gv_brand;
    // Sends the brand-list and search requests. Each call is given handler, which is created on
    // the main thread in onCreate, so replies are handled there by BrandHandler.
    public ApiRequests apiRequests = new ApiRequests();

    // Single slot for the current loading dialog. Each request path overwrites it before showing a
    // new one, BrandHandler cancels it when a reply or error arrives, and onDestroy cancels
    // whatever is still showing.
    public Dialog dg_loading;
    // Gate for BrandHandler: while false, every message except the brand-list reply (what 1032) is
    // dropped. Cleared in onStop and onDestroy, set again in onResume.
    public boolean isActive = true;
    // Paging state for the brand list. pageNo starts at 1, and parseBrandResponse increments it
    // once per page until it reaches the server's total_page. pageSize is the count asked for in
    // each request.
    public int pageNo = 1,pageSize = 300;
    public BrandAdapter brandAdapter;
    public BrandHandler handler;
    public View headView;
    public TipHelper toastUtils;
    public ErrorDisplay codeHandler;

    public List<StringPair> brandItems;


    // Row maps with keys ItemImage and ItemText; they back the hot-brand grid's SimpleAdapter in
    // createHotBrandView.
    public ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public PreferenceHelper sharedPerferenceUtil = new PreferenceHelper();
    // Set by the first tap on a hot brand so that later taps are ignored. It is reset on resume,
    // on a wrong password, on cancelling the password dialog, and by the request-failure messages.
    public boolean isDoubleClick = false;
    // Category taken from the CAT_ID extra; it is sent with every list and search request and
    // forwarded to the model list screen.
    public int catId = 0;

    // Accumulator for the pages of the current fetch. The four lists are parallel, with index i
    // describing one brand, and parseBrandResponse clears them only when pageNo is 1.
    public List<String> listBrandName = new ArrayList<String>();
    public List<String> listBrandEnName = new ArrayList<String>();
    public List<String> listImgUrl = new ArrayList<String>();
    public List<Integer> listBrandId = new ArrayList<Integer>();

    // The brand list that is displayed and searched, parallel like the lists above. It is replaced
    // from the listBrand* lists only when parseBrandResponse finds that the fetched names differ
    // from it.
    public List<String> searchBrandNames = new ArrayList<String>();
    public List<String> searchBrandEnNames = new ArrayList<String>();
    public List<String> searchBrandImages = new ArrayList<String>();
    public List<Integer> searchBrandIds = new ArrayList<Integer>();

    // Brand chosen last. The search and hot-brand paths set these before calling openBrand, and
    // BrandHandler reads them when the remote password reply (what 1038) arrives.
    public String brand_name, brand_en_name;
    public int brand_id = 0;

    // Search results, filled by BrandHandler from a search reply and handed to
    // ModelListViewActivity as Bundle extras. model and model_en hold labels of the form
    // model<brand>; for example, model M1 of brand B2 becomes M1<B2>. The other three lists stay
    // index-aligned with them.
    public ArrayList<String> model = new ArrayList<String>();
    public ArrayList<String> model_en = new ArrayList<String>();
    public ArrayList<Integer> modelID = new ArrayList<Integer>();
    public ArrayList<String> modelImg = new ArrayList<String>();
    public ArrayList<Integer> brandID = new ArrayList<Integer>();

    public boolean isStartLoadImg = true;
    // the hot-brand header is added to gv_brand once
    public boolean isReady = false;
    // index letter of each entry of searchBrandNames (BrandLoader)
    public List<String> pendingImages = new ArrayList<String>();

    // Replaced on every showPasswordDialog call; its button listeners dismiss whatever dialog this
    // field holds at click time.
    public PasswordDialog pass_dialog; // 密码dialog

    // Path of the app's internal files directory, set in onCreate.
    public String fileDirPath;
    public String localPath = "";
    // Server prefix chosen in onCreate from lineType. parseBrandResponse passes it as the path
    // argument to the BrandImageRunnable that stores the final brand list.
    public String uploadUrl = "";
    public ArrayList<String> urlList = new ArrayList<String>();
    public boolean isRunningThread = false;
    // Created and registered in onResume only when null, then unregistered and cleared in onStop,
    // so at most one watcher is registered while the screen is visible. It is given handler to
    // report to.
    public BluetoothDisconnectWatcher bleMonitor;

    //==============================================================================

    /**
     * 选择了膜后，根据切割模式和产品类型跳转到对应的切割页面。
     */
    public static void launchCutting(BrandImageActivity self, Activity fromActivity, MembraneDataCutInfo membraneDataCutInfo, boolean fullEdge) {
        // Picks the cutting screen from the global cutType and categoryType. cutType 3 always
        // opens the tearing-foil screen, and cutType 2 opens the back-film screen only for
        // categoryType 100 or 114. Every other case, e.g. cutType 2 with categoryType 101, falls
        // to the last branch. The static form takes self to start the activity, while fromActivity
        // serves only as the Intent context in the first two branches.
        if (AppConfig.getInstance().cutType == 3) {
            Intent intent = new Intent(fromActivity, TearingFoilCuttingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MEMBRANE_CUT_DATA", membraneDataCutInfo);
            intent.putExtras(bundle);
            self.startActivity(intent);
        } else if (AppConfig.getInstance().cutType == 2 &&
                (AppConfig.getInstance().categoryType == 100 ||
                        AppConfig.getInstance().categoryType == 114) ) {
            Intent intent = new Intent(fromActivity, BackFilmCuttingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MEMBRANE_CUT_DATA", membraneDataCutInfo);
            intent.putExtras(bundle);
            self.startActivity(intent);
        } else {
            // A full-edge membrane in categoryType 100 first shows a confirmation when the tip
            // setting is on. OtherFilmChoiceCallback receives the dialog and the membrane data, so
            // nothing is started here on this path.
            if (fullEdge &&
                    AppConfig.getInstance().fullEdgeTipEnabled &&
                    AppConfig.getInstance().categoryType == 100
            ) {
                ConfirmDialog confirmDialog = new ConfirmDialog(self);
                confirmDialog.message = self.getString(R.string.full_edge_tip);
                confirmDialog.title = self.getString(R.string.tip);
                confirmDialog.listener = new OtherFilmChoiceCallback(self, confirmDialog, membraneDataCutInfo);
                confirmDialog.show();
            } else {
                // Direct start of the general cutting screen, with the membrane data under the
                // same serialized extra key used by the other branches.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(self, OtherFilmCuttingActivity.class);
                bundle.putSerializable("MEMBRANE_CUT_DATA", membraneDataCutInfo);
                intent.putExtras(bundle);
                self.startActivity(intent);
            }

        }
    }
    // Asks for page pageNo, with up to pageSize brands of catId, using the stored token. The reply
    // comes back through handler, and parseBrandResponse requests the later pages itself with the
    // same call.
    public void loadBrands() {
        apiRequests.listCategoryProducts(
                handler,
                AppConfig.getInstance().lineType,
                sharedPerferenceUtil.getPreference(BrandImageActivity.this,"token"),
                catId, pageSize, pageNo
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // Disabling the back layout stops a second tap from calling finish again while the
                // screen closes.
                layout_back.setEnabled(false);
                finish();
                break;
            case R.id.bt_search:
                String search = et_search.getText().toString();
                // An exact name match opens the brand locally with no network round trip. The
                // match ignores case but checks only searchBrandNames, so typing abc opens a brand
                // listed as ABC, while a name that exists only in English goes to the server
                // search.
                boolean containsBrand = false;
                toastUtils.hideKeyboard();
                // getText().toString() does not yield null here, so this test in practice rejects
                // only empty input, which shows a tip.
                if(search != null && search.length() > 0) {
                    if(searchBrandNames != null && searchBrandNames.size() > 0) {
                        for(int i=0; i<searchBrandNames.size(); i++)
                        {
                            if(searchBrandNames.get(i).equalsIgnoreCase(search))
                            {
                                brand_name = searchBrandNames.get(i);
                                brand_en_name = searchBrandEnNames.get(i);
                                brand_id = searchBrandIds.get(i);

                                openBrand(brand_name, brand_en_name, brand_id);
                                containsBrand = true;
                                break;
                            }
                        }
                    }

                    // No local brand matched, so a loading dialog is shown and a server search is
                    // sent. BrandHandler case 1035 cancels the dialog and opens the results.
                    if(!containsBrand) {
                        dg_loading = DateUtils.createLoadingDialog(BrandImageActivity.this,
                                getString(R.string.show_state34) + "...", true);
                        dg_loading.show();
                        apiRequests.searchCategory(handler, AppConfig.getInstance().lineType,
                                sharedPerferenceUtil.getPreference(BrandImageActivity.this,"token"),
                                catId, search);
                    }
                }
                else
                    toastUtils.showToast(getString(R.string.tip_input_empty));
                break;

            case R.id.bt_record:
                // The dialog is built only when the Chinese history has entries. In English mode
                // the items still come from enHistoryInfoList after deduplication.
                if(AppConfig.getInstance().historyInfoList != null && AppConfig.getInstance().historyInfoList.size() > 0) {
                    final String[] items;
                    if(AppConfig.getInstance().useEnglish)
                    {
                        List<String> listRecordEn = toastUtils.dedupeList(AppConfig.getInstance().enHistoryInfoList);
                        // dedupeList is called a second time only to size the array; toArray then
                        // fills it from listRecordEn.
                        items = listRecordEn.toArray(new String[toastUtils.dedupeList(AppConfig.getInstance().enHistoryInfoList).size()]);
                    }
                    else
                    {
                        List<String> listRecord = toastUtils.dedupeList(AppConfig.getInstance().historyInfoList);
                        items = listRecord.toArray(new String[toastUtils.dedupeList(AppConfig.getInstance().historyInfoList).size()]);
                    }

                    // Picking an item goes to BrandSelectListener with the same items array, so
                    // positions map to these deduplicated labels.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.cut_record))
                            .setNegativeButton(getString(R.string.clear_record), new ClearHistoryDialogListener(this))
                            .setPositiveButton(getString(R.string.cancel), new BrandImageNoOpListener(this))
                            .setItems(items, new BrandSelectListener(this, items)).show();

                    // -2 and -1 are AlertDialog.BUTTON_NEGATIVE and BUTTON_POSITIVE, so btn_set is
                    // the clear-record button and btn_cstl is the cancel button. The buttons exist
                    // only after show(), which is why all styling comes after it.
                    Button btn_set = alertDialog.getButton(-2);
                    Button btn_cstl = alertDialog.getButton(-1);
                    btn_cstl.setTextSize(14f);
                    btn_set.setTextSize(14f);

                    //   设置对话框高度
                    WindowManager.LayoutParams m = alertDialog.getWindow().getAttributes();
                    // Fixed window height in pixels, applied after show() so that it overrides the
                    // dialog's wrapped size.
                    m.height = 1400;
                    alertDialog.getWindow().setAttributes(m);

                    // The cast expects the dialog's button bar to use LinearLayout params. Giving
                    // both buttons weight 10 splits the bar evenly between them.
                    LinearLayout.LayoutParams btn_setLayout = (LinearLayout.LayoutParams) btn_cstl.getLayoutParams();
                    btn_setLayout.weight = 10.00f;
                    btn_setLayout.setMargins(20, 20, 15, 0);
                    btn_cstl.setBackground(getDrawable(R.drawable.btn2_style));
                    btn_cstl.setTextColor(getResources().getColor(R.color.color_white));
                    btn_cstl.setLayoutParams(btn_setLayout);

                    LinearLayout.LayoutParams btn_cstlLayout = (LinearLayout.LayoutParams) btn_set.getLayoutParams();
                    btn_cstlLayout.weight = 10.00f;
                    btn_cstlLayout.setMargins(20, 20, 15, 0);
                    btn_set.setBackground(getDrawable(R.drawable.btn2_style));
                    btn_set.setTextColor(getResources().getColor(R.color.color_white));
                    btn_set.setLayoutParams(btn_cstlLayout);
                }
                else
                    toastUtils.showToast(getString(R.string.no_record));
                break;
        }
    }

    @Override
    public float getSizeInDp() {
        // Design size in dp for AndroidAutoSize; because isBaseOnWidth returns false, it is the
        // design height.
        return 750;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This second call replaces the mode set just above rather than adding to it. The result
        // is that the keyboard starts hidden and the window resizes for it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered so that ActivityTracker.finishAll can close this screen; onDestroy removes it
        // again.
        ActivityTracker.getInstance().addActivity(this);

        // A missing holder or state -1 closes all tracked screens and sends the user back to the
        // splash screen. finish() only schedules the close, so the rest of onCreate still runs.
        // State 1 applies the saved language before the layout is inflated.
        AppContextHolder contextHolder = AppContextHolder.instance;
        if(contextHolder != null){
            int state = contextHolder.state;
            if(state == -1){
                ActivityTracker.getInstance().finishAll();
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
            else if(state == 1){
                DateUtils.initLanguage(this);
            }
        }
        else{
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        setContentView(R.layout.activity_brand);
        fileDirPath = getFilesDir().toString();

        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);

        codeHandler = new ErrorDisplay(this);
        toastUtils = new TipHelper(this);
        // The handler must exist before any request is sent, because every request and the
        // Bluetooth watcher deliver their results to it.
        handler = new BrandHandler(this);
        getApplicationContext();
        bt_search = (Button)findViewById(R.id.bt_search);
        bt_record = (Button)findViewById(R.id.bt_record);
        et_search = (EditText)findViewById(R.id.search_text);
        gv_brand = (HeaderGridView)findViewById(R.id.grid_brand);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        tv_showType = (TextView)findViewById(R.id.tv_show_type);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        bt_record.setOnClickListener(this);
        gv_brand.setOnScrollListener(new BrandImageScrollListener(this));

        // Without extras nothing is loaded: catId stays 0 and no loading dialog is shown.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String catName = bundle.getString("CAT_NAME");
            if(catName == null)
                tv_showType.setText("");
            else
                tv_showType.setText(catName);

            // getInt returns 0 when CAT_ID is absent.
            catId = bundle.getInt("CAT_ID");
            dg_loading = DateUtils.createLoadingDialog(BrandImageActivity.this,
                    getString(R.string.tip_resource_loading) + "...", true);
            dg_loading.show();

            // Starts from an empty displayed list. parseBrandResponse treats a size difference
            // from the fetched list as a reason to rebuild the grid.
            searchBrandNames.clear();
            searchBrandEnNames.clear();
            searchBrandIds.clear();
            searchBrandImages.clear();

            // Picks the upload prefix by lineType: values 0, 1 and 2 map to fixed hosts, and any
            // other value uses the configured server URL plus /upload/.
            if(AppConfig.getInstance().lineType == 0)
                uploadUrl = "http://mini.filmserver.example/upload/";
            else if(AppConfig.getInstance().lineType == 1)
                uploadUrl = "http://eu.filmserver.example/upload/";
            else if(AppConfig.getInstance().lineType == 2)
                uploadUrl = "http://eu.filmhub.example/upload/";
            else
                uploadUrl = AppConfig.getInstance().getServerUrl() + "/upload/";

            String tempDir = "/sdcard/upload/";
            localPath = tempDir;
            // Posting through the grid's message queue delays the load until after onCreate
            // returns. BrandLoader itself then runs on the read executor, off the main thread.
            gv_brand.post(() -> AppExecutors.runOnReadThread(new BrandLoader(BrandImageActivity.this)));
        }
        // Every new instance resets the global cut mode to 1, and launchCutting later reads that
        // value.
        AppConfig.getInstance().cutType = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isActive false makes BrandHandler drop late messages other than the brand-list reply,
        // and removeCallbacksAndMessages(null) discards everything still queued for this handler.
        isActive = false;
        ActivityTracker.getInstance().removeActivity(this);
        if(dg_loading != null && dg_loading.isShowing()) {
            dg_loading.cancel();
            dg_loading = null;
        }
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes only this screen and consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so that a brand can be opened again after returning from the next screen; the
        // search box is also cleared on every return.
        isDoubleClick = false;
        et_search.setText("");
        isActive = true;
        if(bleMonitor == null) {
            bleMonitor = new BluetoothDisconnectWatcher(this, handler);
            bleMonitor.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bluetooth updates stop while the screen is not visible, and onResume registers a fresh
        // watcher.
        isActive = false;
        if(bleMonitor != null) {
            bleMonitor.unregister();
            bleMonitor = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    // Static with a weak reference, so queued messages do not keep a finished activity alive.
    // Every branch reads its state through the referenced activity.
    @SuppressLint("HandlerLeak")
    public static class BrandHandler extends Handler
    {
        public WeakReference<BrandImageActivity> target;
        /**
         * Raw body of the most recent reply, reused by each branch.
         */
        public String lastRes;

        public BrandHandler(BrandImageActivity activity){
            target = new WeakReference<BrandImageActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            // The reference is read twice; the second check guards the local copy that the rest of
            // the method uses.
            if(target.get() == null){
                return;
            }
            BrandImageActivity activity = target.get();
            if(activity == null){
                return;
            }

            //品牌列表数据在页面活动状态检查之前处理
            if(msg.what == 1032){
                lastRes = (String) msg.obj;
                if(lastRes != null){
                    BrandImageActivity.parseBrandResponse(activity, lastRes);
                }
            }

            if(!activity.isActive){
                return;
            }

            // Codes other than those listed below are ignored.
            switch (msg.what) {
                //搜索结果
                case 1035:
                    if(activity.dg_loading != null && activity.dg_loading.isShowing())
                        activity.dg_loading.cancel();
                    lastRes = (String) msg.obj;
                    if(lastRes != null){
                        try {
                            // A non-zero code goes to ErrorDisplay. Code 0 turns the data array
                            // into the parallel model lists and opens the model list in search
                            // mode.
                            JSONObject jsonObject = JSON.parseObject(lastRes);
                            // A reply without code fails when the Integer is unboxed, and the
                            // generic catch then shows the server-error toast.
                            int code = jsonObject.getInteger("code");
                            if (code != 0) {
                                activity.codeHandler.showError(code);
                            } else {
                                // Cleared so that results of an earlier search do not accumulate;
                                // the same ArrayList objects are then put in the Bundle.
                                activity.model.clear();
                                activity.model_en.clear();
                                activity.modelID.clear();
                                activity.modelImg.clear();
                                activity.brandID.clear();

                                List<SearchDataInfo> searchDataInfo = JSON.parseArray(
                                        jsonObject.getString("data"), SearchDataInfo.class);
                                for (int i = 0; i < searchDataInfo.size(); i++) {
                                    activity.model_en.add(searchDataInfo.get(i).getModel_en_name() + "<" +
                                            searchDataInfo.get(i).getBrand_en_name() + ">");
                                    activity.model.add(searchDataInfo.get(i).getModel_name() + "<" +
                                            searchDataInfo.get(i).getBrand_name() + ">");
                                    activity.modelID.add(searchDataInfo.get(i).getModel_id());
                                    activity.brandID.add(searchDataInfo.get(i).getBrand_id());
                                    activity.modelImg.add(searchDataInfo.get(i).getImg());
                                }

                                Bundle bundle = new Bundle();
                                Intent intent = new Intent(activity, ModelListViewActivity.class);
                                bundle.putBoolean("SEARCH_MODEL", true);
                                bundle.putInt("CAT_ID", activity.catId);
                                bundle.putStringArrayList("MODEL_NAME_LIST", activity.model);
                                bundle.putStringArrayList("MODEL_EN_NAME_LIST", activity.model_en);
                                bundle.putStringArrayList("MODEL_URL_LIST", activity.modelImg);
                                bundle.putIntegerArrayList("MODEL_ID_LIST", activity.modelID);
                                bundle.putIntegerArrayList("BRAND_ID_LIST", activity.brandID);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.toastUtils.showToast(activity.getString(R.string.error_connt_server));
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.toastUtils.showToast(activity.getString(R.string.error_connt_server));
                        }
                    }
                    break;

                //品牌密码
                case 1038:
                    // Reply to the request that openBrand sends for the remote-password brand. The
                    // pass field sets the expected password, with a fixed fallback when it is
                    // absent. An unparsable body resets isDoubleClick and shows the server-error
                    // toast.
                    try {
                        if (activity.dg_loading != null && activity.dg_loading.isShowing())
                            activity.dg_loading.cancel();

                        lastRes = (String) msg.obj;
                        if (lastRes != null) {
                            JSONObject result = JSON.parseObject(lastRes);
                            String pass = result.getString("pass");
                            if (pass != null) {
                                activity.showPasswordDialog(pass, activity.brand_name, activity.brand_en_name, activity.brand_id);
                            } else {
                                activity.showPasswordDialog("305040", activity.brand_name, activity.brand_en_name, activity.brand_id);
                            }
                        }
                    } catch (Exception e) {
                        activity.isDoubleClick = false;
                        activity.toastUtils.showToast(activity.getString(R.string.error_connt_server));
                    }
                    break;

                // This case and the next two handle request failures. Each one closes the loading
                // dialog, shows its own message and clears isDoubleClick so that the user can try
                // again.
                case 1023:
                    if (activity.dg_loading != null && activity.dg_loading.isShowing())
                        activity.dg_loading.cancel();

                    activity.toastUtils.showToast(activity.getString(R.string.error_connt_server));
                    activity.isDoubleClick = false;
                    break;

                case 1022:
                    if (activity.dg_loading != null && activity.dg_loading.isShowing())
                        activity.dg_loading.cancel();
                    activity.toastUtils.showToast(activity.getString(R.string.error_networt));
                    activity.isDoubleClick = false;
                    break;

                case 1020:
                    if(activity.dg_loading != null && activity.dg_loading.isShowing())
                        activity.dg_loading.cancel();
                    activity.toastUtils.showToast(activity.getString(R.string.response_timeout));
                    activity.isDoubleClick = false;
                    break;

                //蓝牙已连接
                case 1:
                    // Bluetooth and Wi-Fi changes only update the global flags and show a toast.
                    AppConfig.getInstance().bleConnected = true;
                    activity.toastUtils.showToast(activity.getString(R.string.tip_ble_connected));
                    break;
                //蓝牙已断开
                case 0:
                    AppConfig.getInstance().bleConnected = false;
                    activity.toastUtils.showToast(activity.getString(R.string.tip_ble_close));
                    break;
                //wifi已关闭
                case 3:
                    AppConfig.getInstance().wifiConnected = false;
                    activity.toastUtils.showToast(activity.getString(R.string.tip_wifi_close));
                    break;
            }
        }
    }



    // Builds the header view that holds the hot-brand grid. Its adapter reads the ItemImage and
    // ItemText keys of arrayList, while a tap looks up hotBrandList at the tapped position, so
    // both lists need the same order.
    public final View createHotBrandView(ArrayList<HashMap<String, String>> hotBrandList) {
        View view = getLayoutInflater().inflate(R.layout.hot_head_view, null);
        GridView hotBrandGrid = (GridView)view.findViewById(R.id.gv_hot_brand);

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, arrayList, R.layout.item_select_brand,
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Image views get the URL through Glide, scaled to 120 by 120 with RGB_565
                // decoding, which uses half the memory of ARGB_8888, plus disk caching and a
                // placeholder. Returning false for other views lets SimpleAdapter set their text
                // itself.
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    Glide.with(BrandImageActivity.this)
                            .load(data.toString())
                            .apply(new RequestOptions().override(120, 120)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.mipmap.no_preview))
                            .into(iv);
                    return true;
                }
                return false;
            }
        });
        hotBrandGrid.setAdapter(simpleAdapter);
        hotBrandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first tap is handled; isDoubleClick stays set until a dialog or
                // onResume clears it.
                if(isDoubleClick)
                    return;
                isDoubleClick = true;

                String str = hotBrandList.get(position).get("ItemText");
                int pos = -1;
                // The tapped label may be either the Chinese or the English name. The scan runs
                // only when both name lists are non-empty and equally long. With no match, or with
                // mismatched lists, the tap is dropped without opening anything.
                if(searchBrandNames != null && searchBrandNames.size() > 0 && searchBrandNames.size() == searchBrandEnNames.size()) {
                    for(int i=0; i<searchBrandNames.size(); i++) {
                        if(searchBrandNames.get(i).equals(str) || searchBrandEnNames.get(i).equals(str)) {
                            brand_name = searchBrandNames.get(i);
                            brand_en_name = searchBrandEnNames.get(i);
                            brand_id = searchBrandIds.get(i);
                            pos = i;
                            break;
                        }
                    }

                    if(pos == -1)
                        return;
                }
                else
                    return;

                openBrand(brand_name, brand_en_name, brand_id);
            }
        });

        return view;
    }

    // Chooses how a brand opens. Two spellings of one name fetch the expected password from a
    // remote text file first. Two named DIY brands and four brand ids ask for a fixed password.
    // Every other brand opens ModelListViewActivity at once with the category, id and both names.
    public final void openBrand(String name, String enName, int brandId){
        Class cls = ModelListViewActivity.class;

        if ((name.equals("tri-Super")) || (name.equals("tri Super"))) {
            dg_loading = DateUtils.createLoadingDialog(BrandImageActivity.this, getString(R.string.show_state35) + "...", true);
            dg_loading.show();

            try {
                // A client built for this one call, with 15-second connect, read and write
                // timeouts, the app's SSL socket factory and NetInterceptor. enqueue runs the call
                // in the background, and the callback is tagged 1038, the code that BrandHandler
                // handles as the password reply.
                OkHttpClient baseClient = new OkHttpClient();
                OkHttpClient.Builder builder = baseClient.newBuilder();
                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(15, TimeUnit.SECONDS);
                builder.writeTimeout(15, TimeUnit.SECONDS);

                builder.sslSocketFactory(DateUtils.getSslSocketFactory(), new SystemTrustManager(null));
                builder.addInterceptor(new NetInterceptor());
                OkHttpClient client = builder.build();
                Request.Builder request = new Request.Builder();
                request.url("http://www.filmdata.example/files/tri-Super/tri-Super.txt");
                request.get();

                client.newCall(request.build())
                        .enqueue(new HttpResponseCallback(this, 1038));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if ((name.equals("DIY-1")) || (name.equals("DIY 1"))) {
                showPasswordDialog("000001", name, enName, brandId);
            } else if ((name.equals("DIY-2")) || (name.equals("DIY 2"))) {
                showPasswordDialog("000002", name, enName, brandId);
            } else {
                if (brandId == 518) {
                    showPasswordDialog("6280", name, enName, brandId);
                    return;
                } else if (brandId == 519) {
                    showPasswordDialog("8986", name, enName, brandId);
                } else if (brandId == 14) {
                    showPasswordDialog("sps9", name, enName, brandId);
                } else if (brandId == 8) {
                    showPasswordDialog("4502", name, enName, brandId);
                } else {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(this, cls);
                    bundle.putInt("CAT_ID", catId);
                    bundle.putInt("BRAND_ID", brandId);
                    bundle.putString("BRAND_NAME", name);
                    bundle.putString("BRAND_EN_NAME", enName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    public final void showPasswordDialog(String sourcePass, String brandName, String brandEnName, int brandId){
        // Shows a new password prompt for one brand, and either button first dismisses it. A match
        // must be exact, with no trimming or case folding, so a leading space fails. A match opens
        // ModelListViewActivity in non-search mode; a miss shows an error and clears
        // isDoubleClick.
        pass_dialog = new PasswordDialog(BrandImageActivity.this);
        EditText passwordInput = pass_dialog.editText;
        pass_dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pass_dialog != null && pass_dialog.isShowing()) {
                    pass_dialog.dismiss();
                }
                if(passwordInput.getText().toString().equals(sourcePass)){
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(BrandImageActivity.this, ModelListViewActivity.class);
                    bundle.putInt("CAT_ID", catId);
                    bundle.putInt("BRAND_ID", brandId);
                    bundle.putString("BRAND_NAME", brandName);
                    bundle.putString("BRAND_EN_NAME", brandEnName);
                    bundle.putBoolean("SEARCH_MODEL", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else{
                   isDoubleClick = false;
                   toastUtils.showToast(getString(R.string.error_incorrect_pass));
                }
            }
        });
        pass_dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pass_dialog != null && pass_dialog.isShowing()) {
                    pass_dialog.dismiss();
                }
                isDoubleClick = false;
            }
        });
        pass_dialog.titleText.setText(getString(R.string.enter_password));
        pass_dialog.show();
    }

    /** 按首字母对品牌名进行分类，并设置侧边索引 */
    @SuppressLint("DefaultLocale")
    public final List<StringPair> buildIndexedList(List<String> strList) {
        // Each name becomes a pair of the name and its index letter: the upper-cased first letter
        // of its pinyin when that is A to Z, otherwise #. For example, names whose pinyin starts
        // with b, a and 9 give B, A and #. The side bar then receives the sorted distinct set [#,
        // A, B], since # sorts before letters. The result keeps input order, and callers sort it
        // afterwards. An empty pinyin string would make substring throw.
        List<StringPair> brandItemList = new ArrayList<>();
        //首字母集合
        List<String> letterList = new ArrayList<>();
        for (int i = 0; i < strList.size(); i++) {
            StringPair item = new StringPair();
            item.first = strList.get(i);
            String pinyin = DateUtils.getPinyin(strList.get(i));
            //取首字母
            String firstLetter = pinyin.substring(0, 1).toUpperCase();
            //正则表达式 判断首字母是否是英文字母
            if (firstLetter.matches("[A-Z]")) {
                item.second = firstLetter.toUpperCase();
                if (!letterList.contains(firstLetter))
                    letterList.add(firstLetter);
            } else {
                item.second = "#";
                if (!letterList.contains("#")) letterList.add("#");
            }
            brandItemList.add(item);
        }
        Collections.sort(letterList);
        // The method updates sideBar, so it must run on the main thread, as it does when called
        // from BrandHandler.
        sideBar.setIndexText(letterList);
        return brandItemList;
    }

    //解析服务器返回JSON并更新
    public static void parseBrandResponse(BrandImageActivity activity, String res) {
        // Only code 0 is processed; other codes and parse errors leave the lists unchanged.
        try{
            JSONObject jsonObject = JSON.parseObject(res);
            int code = jsonObject.getInteger("code");
            if (code == 0) {
                // A fresh fetch starts at page 1, so the accumulators are emptied only then; later
                // pages append.
                if (activity.pageNo == 1) {
                    activity.listBrandName.clear();
                    activity.listBrandEnName.clear();
                    activity.listBrandId.clear();
                    activity.listImgUrl.clear();
                }

                List<ClassTypeDataInfo> list = JSON.parseArray(jsonObject.getString("data"),
                        ClassTypeDataInfo.class);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {

                        // Entries whose Chinese name contains either of the two excluded words are
                        // skipped. All four adds are skipped together, which keeps the lists
                        // aligned.
                        if ( (!list.get(i).getName().contains("提示")) &&
                                (!list.get(i).getName().contains("视频")))
                        {
                            activity.listBrandEnName.add(list.get(i).getEn_name());
                            activity.listBrandName.add(list.get(i).getName());
                            activity.listBrandId.add(list.get(i).getId());
                            activity.listImgUrl.add(list.get(i).getImg());
                        }
                    }
                }

                // 判断当前最大页数
                JSONObject json_page = JSON.parseObject(jsonObject.getString("page"));
                // Stops when this is the last page or when total_page is 0. With total_page 3, for
                // example, pages 1 and 2 each request the next page and page 3 finishes. A missing
                // page field throws and ends in the catch below.
                int total_page = json_page.getInteger("total_page");
                if (activity.pageNo == total_page || total_page == 0) {
                    // Copies go to the write thread, so later edits of the listBrand* lists on the
                    // main thread do not change what gets stored.
                    ArrayList<Integer> brand_id_list = new ArrayList<Integer>(activity.listBrandId);
                    ArrayList<String> brand_name_list = new ArrayList<String>(activity.listBrandName);
                    ArrayList<String> brand_en_name_list = new ArrayList<String>(activity.listBrandEnName);
                    ArrayList<String> brand_img_list = new ArrayList<String>(activity.listImgUrl);
                    int cat_id = activity.catId;
                    String localPath = activity.uploadUrl;

                    //存储数据；
                    AppExecutors.runOnWriteThread(new BrandImageRunnable(activity, cat_id, brand_id_list, brand_name_list, brand_en_name_list, brand_img_list, localPath));

                    //更新显示
                    if(activity.searchBrandIds != null && activity.listBrandId != null) {
                        boolean add = false;
                        if (activity.searchBrandIds.size() != activity.listBrandId.size()) {
                            add = true;
                        } else if (activity.searchBrandNames != null && activity.listBrandName != null) {
                            for (int i = 0; i < activity.searchBrandNames.size(); i++) {
                                boolean contains = false;
                                for (int j = 0; j < activity.listBrandName.size(); j++) {
                                    if (activity.searchBrandNames.get(i).equals(activity.listBrandName.get(j)))
                                    {
                                        contains = true;
                                        break;
                                    }
                                }
                                if(contains == false)
                                {
                                    add = true;
                                    break;
                                }
                            }
                        }

                        if(add) {
                            Log.e("brand info", "使用服务器数据");

                            // The displayed lists are replaced wholesale, so the four stay
                            // aligned.
                            activity.searchBrandEnNames.clear();
                            activity.searchBrandNames.clear();
                            activity.searchBrandIds.clear();
                            activity.searchBrandImages.clear();
                            activity.searchBrandEnNames.addAll(activity.listBrandEnName);
                            activity.searchBrandNames.addAll(activity.listBrandName);
                            activity.searchBrandIds.addAll(activity.listBrandId);
                            activity.searchBrandImages.addAll(activity.listImgUrl);

                            if(activity.searchBrandNames != null && activity.searchBrandNames.size() > 0) {
                                if (activity.dg_loading != null && activity.dg_loading.isShowing())
                                    activity.dg_loading.cancel();

                                // Labels follow the language setting; images always come from
                                // searchBrandImages.
                                if (AppConfig.getInstance().useEnglish) {
                                    activity.brandItems = activity.buildIndexedList(activity.searchBrandEnNames);
                                    activity.brandAdapter = new BrandAdapter(activity, activity.brandItems, activity.searchBrandEnNames,
                                            activity.searchBrandImages);
                                } else {
                                    activity.brandItems = activity.buildIndexedList(activity.searchBrandNames);
                                    activity.brandAdapter = new BrandAdapter(activity, activity.brandItems, activity.searchBrandNames,
                                            activity.searchBrandImages);
                                }

                                //A-Z排序
                                Collections.sort(activity.brandItems, new PinyinComparator());
                                BrandAdapter brandAdapter = activity.brandAdapter;
                                activity.gv_brand.setAdapter(brandAdapter);
                                activity.gv_brand.setOnItemClickListener(new BrandItemClickListener(activity));
                            }
                        }
                    }
                } else {
                    // Not the last page yet, so pageNo advances and the next page is requested
                    // with the same category and size. Its reply re-enters this method.
                    activity.pageNo++;
                    //获取下一页
                    activity.apiRequests.listCategoryProducts(
                            activity.handler,
                            AppConfig.getInstance().lineType,
                            activity.sharedPerferenceUtil.getPreference(activity, "token"),
                            activity.catId,
                            activity.pageSize,
                            activity.pageNo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //品牌保存到数据库
    public static void saveBrandsToDb(BrandImageActivity activity, int catId, ArrayList<Integer> brandIdList, ArrayList<String> brandNameList, ArrayList<String> brandEnNameList, ArrayList<String> imgUrlList, String localPath) {
        // Writes the final brand list of one category into cmf_brand. Rows that already exist are
        // updated, new ones are inserted, and rows whose id is no longer listed are then deleted.
        // All of this goes through DatabaseHelper's shared instance.
        long startTime = System.currentTimeMillis();
        SQLiteDatabase writableDatabase = null;

        try {
            //获取数据库实例
            writableDatabase = DatabaseHelper.getInstance(activity.getApplicationContext()).getWritableDatabase();

            //开启WAL模式
            try {
                // Write-ahead logging lets reads on the read thread continue during these writes.
                // A failure here is logged and the write goes on.
                if (!writableDatabase.isReadOnly()) {
                    writableDatabase.enableWriteAheadLogging();
                }
            } catch (Exception e) {
                Log.e("BrandWrite", "WAL开启失败", e);
            }

            // A null list counts as empty here, but removeMissingBrands returns at once on null.
            // So only an empty, non-null list clears the category's rows.
            int total = (brandIdList == null) ? 0 : brandIdList.size();
            if (total == 0) {
                //接口返回空也要清理本地数据!
                activity.removeMissingBrands(writableDatabase, catId, brandIdList);
                return;
            }

            // 循环外计算公共值
            Long now = parseTimestamp(DateUtils.now());
            long currentTimeMs = System.currentTimeMillis();

            int batchSize = 50; // 批量大小
            // Ceiling division: 120 brands give (120 + 49) / 50 = 3 batches, covering indexes
            // 0-49, 50-99 and 100-119.
            int batches = (total + batchSize - 1) / batchSize; // 计算总批次

            for (int batch = 0; batch < batches; batch++) {
                int batchStart = batch * batchSize;
                int batchEnd = Math.min(batchStart + batchSize, total);

                // 开启批量事务，每次事务提交50条数据
                writableDatabase.beginTransaction();
                // An exception inside a batch skips setTransactionSuccessful, so endTransaction
                // rolls back only that batch. Earlier batches stay committed, and the loop moves
                // on to the next one.
                try {
                    for (int i = batchStart; i < batchEnd; i++) {
                        // 取出当前品牌数据
                        int brandId = brandIdList.get(i);
                        String brandName = brandNameList.get(i);
                        String brandEnName = brandEnNameList.get(i);
                        String imgUrl = imgUrlList.get(i);
                        // A null image URL is stored as an empty string.
                        imgUrl = (imgUrl == null) ? "" : imgUrl;

                        // 去掉图片路径中的服务器地址
                        if (localPath != null && localPath.length() > 0) {
                            // replace removes every occurrence of the prefix, so the prefix
                            // followed by a/b.png is stored as a/b.png.
                            imgUrl = imgUrl.replace(localPath, "");
                        }

                        // 构建更新数据
                        ContentValues cvUpdate = new ContentValues();
                        cvUpdate.put("cat_id", catId);
                        cvUpdate.put("brand_name", brandName);
                        cvUpdate.put("brand_en_name", brandEnName);
                        cvUpdate.put("img_url", imgUrl);
                        cvUpdate.put("update_time", now);
                        // list_order counts down from total. With 120 brands, index 0 gets 120 and
                        // index 119 gets 1, so the first brand in server order has the highest
                        // value.
                        cvUpdate.put("list_order", total - i);

                        // 插入操作（使用ON CONFLICT IGNORE，无数据才执行）
                        ContentValues cvInsert = new ContentValues();
                        cvInsert.put("id", brandId);
                        cvInsert.put("cat_id", catId);
                        cvInsert.put("brand_name", brandName);
                        cvInsert.put("brand_en_name", brandEnName);
                        cvInsert.put("create_time", now);
                        cvInsert.put("delete_time", 0);
                        cvInsert.put("select_time", 0);
                        cvInsert.put("img_url", imgUrl);
                        cvInsert.put("update_time", now);
                        cvInsert.put("list_order", total - i);
                        // With CONFLICT_IGNORE the call returns -1 when a row with this id already
                        // exists, or on error, and that is the cue to update instead. The update
                        // leaves create_time, delete_time and select_time unchanged.
                        long insertResult = writableDatabase.insertWithOnConflict(
                                "cmf_brand", null, cvInsert, SQLiteDatabase.CONFLICT_IGNORE);


                        if (insertResult == -1) {
                            //插入失败->更新已有数据
                            writableDatabase.update("cmf_brand", cvUpdate, "id=?", new String[]{String.valueOf(brandId)});
                        } else {
                            Log.e("brand", "id=" + brandId + " 插入成功，list_order=" + (total - i));
                        }
                    }
                    // 提交事务
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("BrandWrite", "批次写入失败", e);
                } finally {
                    writableDatabase.endTransaction();
                }
            }

            // 删除不在列表中的旧数据
            activity.removeMissingBrands(writableDatabase, catId, brandIdList);
            long totalCost = System.currentTimeMillis() - startTime;
            Log.e("BrandWrite", "写入完成 总耗时=" + totalCost + "ms");

        } catch (Exception e) {
            Log.e("BrandWrite", "数据库写入异常", e);
        }
        // Not closed: DatabaseHelper's database is shared by the whole process, and the read
        // thread may be querying it.
    }

    //删除数据库中该分类下不在 brandIdList 里的记录
    public final void removeMissingBrands(SQLiteDatabase db, int catId, ArrayList<Integer> brandIdList) {
            // Deletes the rows of catId whose id is missing from brandIdList. A null list returns
            // without deleting anything; an empty list deletes every row of the category.
            if (brandIdList == null) {
                return;
            }

            // 将当前brandIdList转换为Set，用于快速查找
            HashSet<Integer> serverIdSet = new HashSet<>(brandIdList);

            // 查询本地该分类的所有记录
            String query = "SELECT id FROM cmf_brand WHERE cat_id = ?";
            // Ids are collected first and the cursor is closed before any delete runs.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(catId)});

            List<Integer> idsToDelete = new ArrayList<>();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int localId = cursor.getInt(cursor.getColumnIndex("id"));
                    // 如果本地记录的ID不在服务器列表中，标记删除
                    if (!serverIdSet.contains(localId)) {
                        idsToDelete.add(localId);
                    }
                }
                cursor.close();
            }

            // 删除服务器不存在的记录
            if (!idsToDelete.isEmpty()) {
                // 批量删除，避免SQL语句过长
                int batchSize = 100;
                // Ids are deleted in chunks of 100 placeholders joined by OR. For example, 230
                // stale ids make three deletes of 100, 100 and 30 rows, which keeps the number of
                // bound arguments per statement small.
                for (int i = 0; i < idsToDelete.size(); i += batchSize) {
                    int end = Math.min(i + batchSize, idsToDelete.size());
                    List<Integer> batchIds = idsToDelete.subList(i, end);

                    String[] args = new String[batchIds.size()];
                    StringBuilder whereClause = new StringBuilder();
                    for (int j = 0; j < batchIds.size(); j++) {
                        args[j] = String.valueOf(batchIds.get(j));
                        if (j > 0) {
                            whereClause.append(" OR ");
                        }
                        whereClause.append("id=?");
                    }

                    int deletedRows = db.delete("cmf_brand", whereClause.toString(), args);
                    Log.e("BrandWrite", "删除旧数据 " + deletedRows + " 条");
                }
            }
        }

    // 时间戳转换
    public static Long parseTimestamp(String time)
    {
        // Parses yyyy-MM-dd HH:mm:ss in the device's default time zone and returns whole seconds
        // since the epoch; integer division drops the milliseconds. A string that does not match
        // returns null after the stack trace is printed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long datetime = null;
        try {
            datetime = sdf.parse(time).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }


}
