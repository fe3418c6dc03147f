/*
 * Shows a list of model names fetched from the server and lets the user search it. onCreate asks
 * for the first page, and ActivityHandler receives each reply on the main thread. A list reply is
 * added to four parallel lists and asks for the next page until the last page has arrived. A
 * search reply replaces the four lists instead. Either way, showResults binds the English or the
 * local names to the ListView, depending on AppConfig.useEnglish. The active flag, set in onResume
 * and cleared in onStop and onDestroy, decides whether the handler acts on a message at all.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.util.StringUtils;
import app.adapter.SizeListAdapter;
import app.ui.listener.CustomTypeItemClickListener;
import app.config.AppConfig;
import app.config.ApiRequests;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.ErrorDisplay;
import app.config.PreferenceHelper;
import app.config.TipHelper;

import me.jessyan.autosize.internal.CustomAdapt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.data.ModelDataInfo;
import com.ixderex.data.SearchDataInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomTypeNameActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

	/**
	 * activity状态
	 */
	public boolean active = true;

	/**
	 * loading组件
	 */
	public Dialog dialog;

	/**
	 * 提示信息帮助类
	 */
	public TipHelper tipHelper;

	/**
	 * 参数管理类
	 */
	public PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * 设备断开连接监听器
     */
    public BluetoothDisconnectWatcher mDisconnectWatcher;

	/**
	 * 错误提示帮助类
	 */
	public ErrorDisplay errorDisplay;

	/**
	 * 回退按钮
	 */
	public LinearLayout layoutBack;

	/**
	 * 控件
	 */
	public EditText searchText;
	public Button searchButton;
	public ListView listView;
	public SizeListAdapter adapter;

	/**
	 * 线程
	 */
	public Thread listThread;
	public Thread searchThread;

	/**
	 * 用于接收json数据
	 */
	public ArrayList<String> names = new ArrayList<String>();
	/**
	 * names, enNames, ids and images always grow and shrink together, one entry per item, so the
	 * same index in each list refers to the same model.
	 */
	public ArrayList<String> enNames = new ArrayList<String>();
	public ArrayList<Integer> ids = new ArrayList<Integer>();
    public ArrayList<String> images = new ArrayList<>();
	/**
	 * page is advanced only by the list-reply handler, which asks for the next page; pageSize
	 * fixes how many items each request asks for.
	 */
	public int page = 1;
	public int pageSize = 100;

	/**
	 * Set once a search starts, so later list-page replies no longer change the lists.
	 */
	private boolean listStopped = false;

	/**
	 * 文件目录
	 */
	public String filesDir;

	/**
	 * api请求类
	 */
	public ApiRequests req = new ApiRequests();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws, so these
        // window calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custom_type_name);


		filesDir = getFilesDir().toString();


        // 初始化配置
        AppInitializer.getInstance().init(getApplicationContext(), this);

		// 沉浸式体验
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);

		tipHelper = new TipHelper(this);
		// The handler must exist before the request below, because that request reports its reply
		// to it.
		handler = new ActivityHandler(this);
		errorDisplay = new ErrorDisplay(this);


		// 控件
		searchText = findViewById(R.id.search_text);
		searchButton = findViewById(R.id.bt_search);
		listView = findViewById(R.id.model_list);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// This loading dialog stays up across every page request; the handler dismisses it on the
		// last page, on an error code, or on a timeout or network failure.
		dialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
		dialog.show();
		// Asks for page 1; the reply comes back as message 1033, and the handler requests any
		// later pages itself.
		req.listBrandProducts(handler, AppConfig.getInstance().lineType, preferenceHelper.getPreference(this, "token"), 519, pageSize, page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.bt_search:
				String str = StringUtils.getText(searchText);
				//点击搜索
				if(str != null && str.length() > 0){
					// 隐藏软键盘
					tipHelper.hideKeyboard();

					dialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state34) + "...", true);
					dialog.show();
					listStopped = true;
					req.searchBrandCategory(handler, AppConfig.getInstance().lineType, preferenceHelper.getPreference(this, "token"), 12, 519, str);
				}
				else
					tipHelper.showToast(getString(R.string.tip_input_empty));
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key, so the default back handling
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 页面状态
		active = false;

		// 取消所有未处理信息
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		// Dismissing a dialog that is still showing before the window goes away avoids a
		// leaked-window error.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (listThread != null){
			listThread.interrupt();
			listThread = null;
		}
		if (searchThread != null){
			searchThread.interrupt();
			searchThread = null;
		}
	}

	/**
	 * Fixed values for the CustomAdapt interface: getSizeInDp() always returns 750.0F and isBaseOnWidth() always returns false.
	 */
	@Override
	public float getSizeInDp(){
		return 750.0F;
	}

	@Override
	public boolean isBaseOnWidth(){
		return false;
	}

	/**
	 * 设定屏幕为竖屏
	 *
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The argument is ignored, so any request for a different orientation still sets portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
	}


	/**
	 * 页面加载
	 */
	public ActivityHandler handler;
	/**
	 * Static, and it reaches the activity only through a weak reference, so a queued message does
	 * not keep a finished activity alive; each case reads and writes the activity's public fields
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	public static class ActivityHandler extends Handler {

		public String response;

		/**
		 * 持有弱引用CustomTypeNameActivity,GC回收时会被回收掉.
		 */
		public WeakReference<CustomTypeNameActivity> mActivity;

		public ActivityHandler(CustomTypeNameActivity activity){
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity has been collected, the message is dropped without any UI work.
			if (mActivity.get() == null) {
				return;
			}
			CustomTypeNameActivity activity = mActivity.get();

			// Messages that arrive while the activity is stopped are ignored, except page
			// replies, so paging goes on until the activity is destroyed.
			if (activity != null && (activity.active || (msg.what == 1033 && !activity.isDestroyed()))) {

				switch (msg.what) {

					// Messages 1 and 0 record the device connection state in the shared AppConfig
					// flag and show a toast.
					case 1:
						AppConfig.getInstance().bleConnected = true;
						activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
						break;

					case 0:
						// 关闭蓝牙
						AppConfig.getInstance().bleConnected = false;
						activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));

						break;

					// 搜索结果
					case 1036:

						// Search replies come in one message, so the dialog can be closed before
						// the reply is parsed.
						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();

						response = (String) msg.obj;

						if(response != null){

							try{

								JSONObject object = JSON.parseObject(response);

								// Any non-zero code goes to ErrorDisplay and leaves the current
								// lists unchanged.
								int code = object.getInteger("code");
								if (code != 0) {
									activity.errorDisplay.showError(code);

								}else{
									// A search replaces the lists, so results from earlier list
									// pages or searches are discarded.
									activity.names.clear();
									activity.enNames.clear();
									activity.ids.clear();
									activity.images.clear();

									List<SearchDataInfo> list = JSON.parseArray(object.getString("data"), SearchDataInfo.class);
									for (int i = 0; i < list.size(); i++) {
										activity.enNames.add(list.get(i).getModel_en_name());
										activity.names.add(list.get(i).getModel_name());
										activity.ids.add(list.get(i).getModel_id());
										activity.images.add(list.get(i).getImg());
									}

									// Zero hits shows a toast and still calls showResults, which
									// then binds an empty adapter and clears the old rows.
									if(activity.names.size() == 0)
										activity.tipHelper.showToast(activity.getString(R.string.search_empty));

									// Both name lists are always filled, and this flag only picks
									// which one is displayed.
									if(AppConfig.getInstance().useEnglish){
										activity.showResults(activity.enNames);
									}else{
										activity.showResults(activity.names);
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					// 获得列表
					case 1033:
						if (activity.listStopped)
							break;
						response = (String) msg.obj;
						if(response != null){
							// 有效的数据

							try{
								JSONObject object = JSON.parseObject(response);

								int code = object.getInteger("code");
								if (code != 0) {
									if (activity.dialog != null && activity.dialog.isShowing())
										activity.dialog.dismiss();

									activity.errorDisplay.showError(code);

								}else{


									// Only page 1 starts from empty lists; later pages add to what
									// the earlier pages loaded.
									if (activity.page == 1) {
										activity.names.clear();
										activity.enNames.clear();
										activity.ids.clear();
										activity.images.clear();
									}

									List<ModelDataInfo> list = JSON.parseArray(object.getString("data"), ModelDataInfo.class);
									for (int i = 0; i < list.size(); i++) {
										activity.enNames.add(list.get(i).getEn_name());
										activity.names.add(list.get(i).getName());
										activity.ids.add(list.get(i).getId());
										activity.images.add(list.get(i).getImg());
									}

									// With total_page 3, replies for pages 1 and 2 move page to 2
									// and then 3 and request again, and page 3 stops the chain;
									// total_page 0 stops after the first reply.
									int totalPage = JSON.parseObject(object.getString("page")).getInteger("total_page");
									if (activity.page == totalPage || totalPage == 0) {

										if (activity.dialog != null && activity.dialog.isShowing())
											activity.dialog.dismiss();

										if(AppConfig.getInstance().useEnglish){
											activity.showResults(activity.enNames);
										}else{
											activity.showResults(activity.names);
										}

									} else {
										// The next request reuses this handler, so the chain goes
										// on until a reply meets the stop condition above.
										activity.page++;
										activity.req.listBrandProducts(activity.handler, AppConfig.getInstance().lineType, activity.preferenceHelper.getPreference(activity, "token"), 519, activity.pageSize, activity.page);
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						break;
					// Message 7 shows whatever the lists hold now, without any request.
					case 7:

						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();

						if(AppConfig.getInstance().useEnglish){
							activity.showResults(activity.enNames);
						}else{
							activity.showResults(activity.names);
						}
						break;
					// Messages 1020, 1022 and 1023 close the dialog and show a timeout, network or
					// server toast; the lists are left as they are.
					case 1020:
						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();
						activity.tipHelper.showToast(activity.getString(R.string.response_timeout));
						break;
					case 1022:
						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();
						activity.tipHelper.showToast(activity.getString(R.string.error_networt));
						break;
					case 1023:
						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();
						activity.tipHelper.showToast(activity.getString(R.string.error_connt_server));
						break;
				}
			}
		}
	};

	/**
	 * 显示结果
	 */
	public final void showResults(ArrayList<String> list){
		// 设置视图数据
		if(list != null && list.size() > 0){
			// The adapter and the click listener get the same list object, so a row position maps
			// to the same index in the parallel lists.
			adapter = new SizeListAdapter(getApplicationContext(),list);
			listView.setAdapter(adapter);

			// 设置监听器
			listView.setOnItemClickListener(new CustomTypeItemClickListener(CustomTypeNameActivity.this, list));
		}else{
			// An empty result still gets a new adapter, which replaces rows left from an earlier
			// result.
			adapter = new SizeListAdapter(getApplicationContext(),list);
			listView.setAdapter(adapter);

			list.clear();
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // 页面状态
        this.active = true;
        // A new watcher is made on resume unless one is still registered, and reports to the same handler as the requests.
        if (this.mDisconnectWatcher == null) {
            this.mDisconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
            this.mDisconnectWatcher.register();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // 页面状态
        this.active = false;

        // 注销设备断开连接监听器
        if (this.mDisconnectWatcher != null) {
            // This pairs with the register call in onResume, so each watcher is registered only
            // while the activity is between resume and stop.
            this.mDisconnectWatcher.unregister();
            this.mDisconnectWatcher = null;
        }
    }
}
