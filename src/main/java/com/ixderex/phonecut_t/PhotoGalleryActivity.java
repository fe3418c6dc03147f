/*
 * Shows a list of photo categories fetched from the server and opens the chosen category's image
 * series. onCreate shows a loading dialog and sends request 1014 through ApiClient, with
 * PhotoGalleryHandler as the reply target. The handler parses the reply into the parallel lists
 * ids, names and englishNames and passes one of the two name lists to showCategories.
 * showCategories binds the list view; on a tap it uses the tapped position to read the matching
 * id, starts SeriesImagesActivity and finishes this screen. isAlive is set by the lifecycle
 * methods and decides whether the handler acts on a message at all.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.link.ApiClient;
import app.adapter.SizeListAdapter;
import app.util.StringUtils;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.ApiRequests;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{

    public LinearLayout backLayout; //返回按钮布局
    public ListView modelList;
    public Dialog progressDialog;
    public SizeListAdapter adapter; //适配器
    public ApiRequests requester = new ApiRequests();
    /**
     * Read by the handler before any message is handled; it is false between onStop and the next
     * onResume and after onDestroy, so replies that arrive then are dropped, except the 1014
     * reply, which is still handled while the screen is stopped but not destroyed.
     */
    public boolean isAlive = true;
    /**
     * Created and registered on onResume when none is registered, with the handler as target, and
     * unregistered and cleared in onStop, so each visible period has its own watcher.
     */
    public BluetoothDisconnectWatcher disconnectWatcher;
    public TipHelper toastHelper;
    public PhotoGalleryHandler handler;
    /**
     * names, englishNames and ids are filled together from the same reply entry, so one index
     * means the same category in all three; showCategories relies on this to map a list position
     * to an id.
     */
    public List<String> names = new ArrayList<>();
    public List<String> englishNames = new ArrayList<>();
    /**
     * Filled from a children array of the reply; see the 1014 case for which category supplies it.
     */
    public List<String> urls = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must come before setContentView, because Android requires window features to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        // Registered here and removed in onDestroy, so finishAll can close this screen along with
        // the others.
        ActivityTracker.getInstance().addActivity(this);
        AppContextHolder contextHolder = AppContextHolder.instance;
        // A missing holder and appStatus -1 both close every tracked activity and return to
        // SplashActivity; status 1 only reapplies the language setting, and any other status does
        // neither.
        if(contextHolder != null){
            int appStatus = contextHolder.state;
            if(appStatus == -1){
                ActivityTracker.getInstance().finishAll();
                Intent intent = new Intent(this,SplashActivity.class);
                this.startActivity(intent);
                this.finish();
            }else if(appStatus == 1){
                DateUtils.initLanguage(this);
            }
        }else{
            ActivityTracker.getInstance().finishAll();
            Intent intent = new Intent(this,SplashActivity.class);
            this.startActivity(intent);
            this.finish();
        }
        setContentView(R.layout.activity_photo_gallery);
        AppInitializer.getInstance().init(getApplicationContext(),this);
        DateUtils.setContentFitsSystemWindows(this,true);
        DateUtils.setTransparentStatusBar(this);
        toastHelper = new TipHelper(this);
        // Created before the request below is sent, because the reply is delivered to this
        // handler.
        handler = new PhotoGalleryHandler(this);
        backLayout = findViewById(R.id.layout_back);
        modelList = findViewById(R.id.model_list);
        backLayout.setOnClickListener(this);
        // Stays up until the 1014 reply is handled; no other handler case dismisses it, and
        // onDestroy dismisses it if it is still showing.
        progressDialog = DateUtils.createLoadingDialog(this,getString(R.string.show_state35) + "...",true);
        progressDialog.show();
        try {
            JSONObject request = new JSONObject();
            // The request body is JSON with a single url field; the handler's case 1014 processes
            // the reply.
            request.put("url", "http://www.service-host.example:9012/pic/sctype?type=tk");
            ApiClient.sendRequest(handler, AppConfig.lineType, 1014, request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that any message still delivered during teardown is ignored.
        isAlive = false;
        ActivityTracker.getInstance().removeActivity(this);
        // The dialog is dismissed and nulled only if it is still showing; a dialog the reply
        // already dismissed keeps its reference.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        if(handler != null){
            // A null token removes every pending message and callback, so no queued reply reaches
            // a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the screen and consumes the event; other keys take the default
        // path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
        if(disconnectWatcher == null){
            disconnectWatcher = new BluetoothDisconnectWatcher(this,handler);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isAlive = false;
        if(disconnectWatcher != null){
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always forces portrait, whatever a caller asks for.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is wired to this listener, so it is the only id handled.
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
        }
    }


    /**
     * Holds the activity only weakly, so messages queued on the looper do not keep a finished
     * activity in memory; every case first needs the activity to be reachable and isAlive to be
     * true, except 1014, which only needs the activity not to be destroyed.
     */
    @SuppressLint("HandlerLeak")
    public static class PhotoGalleryHandler extends Handler {
        public WeakReference<PhotoGalleryActivity> mActivity;
        public PhotoGalleryHandler(PhotoGalleryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                PhotoGalleryActivity activity = mActivity.get();
                if (activity != null) {
                    if (activity.isAlive || (msg.what == 1014 && !activity.isDestroyed())){
                        switch (msg.what){
                            case 1:
                                // Cases 1 and 0 write the shared AppConfig.bleConnected flag,
                                // which other screens can read, before showing a toast.
                                AppConfig.bleConnected = true;
                                activity.toastHelper.showToast(activity.getString(R.string.tip_ble_connected));
                                break;
                            case 0:
                                AppConfig.bleConnected = false;
                                activity.toastHelper.showToast(activity.getString(R.string.tip_ble_close));
                                break;
                            case 6:
                                // Only the exact text BREAK; marks Wi-Fi as lost; other case 6
                                // payloads change nothing.
                                String err = (String) msg.obj;
                                if(err.equals("BREAK;")){
                                    AppConfig.wifiConnected = false;
                                    activity.toastHelper.showToast(activity.getString(R.string.tip_wifi_close));
                                }
                                break;
                            case 1014://种类数据返回
                                String back1 = (String) msg.obj;
                                if (null != back1){
                                    try {
                                        // The dialog is dismissed before parsing, so it closes
                                        // even when code is not 1 or the JSON fails to parse.
                                        if(activity.progressDialog != null){
                                            if(activity.progressDialog.isShowing()){
                                                if(activity.progressDialog.isShowing()){
                                                    activity.progressDialog.dismiss();
                                                }
                                            }
                                        }
                                        JSONObject res = new JSONObject(back1);
                                        //json数据转成对象
                                        if(res.getInt("code") == 1){
                                            // Clearing all four lists together keeps their indexes
                                            // aligned with the new reply.
                                            activity.names.clear();
                                            activity.englishNames.clear();
                                            activity.urls.clear();
                                            activity.ids.clear();
                                            // Reading data with getString and parsing it again
                                            // accepts data either as a nested object or as JSON
                                            // text, because org.json getString turns a nested
                                            // value into its text.
                                            JSONObject data = new JSONObject(res.getString("data"));
                                            JSONArray tk = new JSONArray(data.getString("tk"));
                                            String children = null;
                                            for (int i = 0; i < tk.length(); i++) {
                                                // Each entry adds one id, name and ename, e.g. an
                                                // entry with id 3, name A, ename B makes index 0
                                                // hold 3, A and B; a missing field throws
                                                // JSONException, which stops the loop and skips
                                                // showCategories, leaving the lists partly filled.
                                                JSONObject jsonObject = (JSONObject) tk.get(i);
                                                activity.ids.add(jsonObject.getInt("id"));
                                                activity.names.add(jsonObject.getString("name"));
                                                activity.englishNames.add(jsonObject.getString("ename"));
                                                // A JSON null reads back as the text null, so such
                                                // entries are skipped; when several entries have
                                                // children, each one overwrites the previous and
                                                // only the last is kept.
                                                if (!jsonObject.getString("children").equals("null")){
                                                    children = jsonObject.getString("children");
                                                }
                                            }
                                            // Only that last children array fills urls, with one
                                            // url per child.
                                            if (children != null){
                                                JSONArray childrens = new JSONArray(children);
                                                for (int j = 0;j < childrens.length();j++){
                                                    JSONObject jsonObject = (JSONObject) childrens.get(j);
                                                    activity.urls.add(jsonObject.getString("url"));
                                                }
                                            }
                                            if(activity.names != null){
                                                if (activity.names.size() > 0){
                                                    // AppConfig.useEnglish picks which label list
                                                    // is shown; ids serves both lists, so the indexes
                                                    // still line up.
                                                    if(AppConfig.useEnglish){
                                                        activity.showCategories(activity.englishNames);
                                                    }else{
                                                        activity.showCategories(activity.names);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    public final void showCategories(final List<String> names){
        if(names != null && names.size() > 0){
            // A new adapter is built on the application context for every reply and replaces any
            // earlier one.
            adapter = new SizeListAdapter(this.getApplicationContext(), names);
            modelList.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            // The listener captures the list passed in, so the name sent onward matches the label
            // that was displayed, English or not.
            modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Builds the query from cate_id=, the id at the tapped position and &pages=0;
                    // for id 3 the text ends in cate_id=3&pages=0.
                    String url = StringUtils.builder("cate_id=").append(ids.get(position)).append("&pages=0").toString();
                    Intent intent = new Intent(PhotoGalleryActivity.this, SeriesImagesActivity.class);
                    Bundle bundle = new Bundle();
                    // ID_NAME and URL_PATH are the extras SeriesImagesActivity receives; this
                    // screen then finishes, so going back from there does not return here.
                    bundle.putString("ID_NAME",names.get(position));
                    bundle.putString("URL_PATH",url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    PhotoGalleryActivity.this.finish();
                }
            });
        }
    }

}
