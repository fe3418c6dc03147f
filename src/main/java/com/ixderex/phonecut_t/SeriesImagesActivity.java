/*
 * Shows a grid of thumbnail images for one subcategory fetched from a remote server and lets the
 * user pick one. onCreate reads the URL_PATH and ID_NAME extras, shows a loading dialog and starts
 * a request that is handed ImageHandler. On code 1015 the handler parses the JSON reply and
 * collects each entry's url into imageUrls. If the path still holds "&pages=0", it rewrites that
 * to "&pages=1" and requests once more; otherwise it calls showImages to bind the grid. Tapping a
 * thumbnail stores its url in the shared AppConfig and closes the screen. The active flag gates
 * every handler message, and a BluetoothDisconnectWatcher is handed the same handler in onResume.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.util.StringUtils;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.ApiRequests;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;

import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享模板图案展示界面
 *
 * @Description: 点击共享hot store中的某一个分类后 点击 查询该子类别的所有缩略图展示给用户
 * 
 */
public class SeriesImagesActivity extends AppCompatActivity
		implements View.OnClickListener, CustomAdapt {

	public LinearLayout backLayout; //返回按钮
	public GridView seriesGrid;//缩略图列表
	public TextView typeText; //子类别名称
	public ApiRequests requestQueue = new ApiRequests();//网络请求工具类
	/**
	 * Filled from the url field of each element of the reply's data array, then passed to
	 * showImages.
	 */
	public List<String> imageUrls = new ArrayList<String>();//该分类所有缩略图url
	/**
	 * The query string appended to the fixed endpoint. "0" means the extra was missing and no
	 * request is made. Its "&pages=0" marker is rewritten to "&pages=1" after the first successful
	 * reply.
	 */
	public String urlPath;//请求缩略图的url路径
	public String idName;//子类名称
	public Dialog loadingDialog;// 加载框
	public BluetoothDisconnectWatcher disconnectWatcher;
	public ImageHandler handler;
	public TipHelper toaster;
	/**
	 * True from construction and again in onResume, false after onStop or onDestroy. While it is
	 * false, the handler drops every message except the 1015 reply of an activity not finishing.
	 */
	public boolean active;//activity是否在前台
	
	public SeriesImagesActivity(){
		active = true;
	}

	/**
	 * A static nested class holding only a WeakReference, so queued messages do not keep a
	 * finished activity reachable. All activity state is reached through the dereferenced
	 * instance.
	 */
	@SuppressLint("HandlerLeak")
	public static class ImageHandler extends Handler {
		public WeakReference<SeriesImagesActivity> activity;
		/**
		 * Keeps the obj of the last what=6 message.
		 */
		public String command;

		public ImageHandler(SeriesImagesActivity activity) {
			this.activity = new WeakReference<SeriesImagesActivity>(activity);
		}

		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			if (activity.get() == null) {
				return;
			}
			// get() is read again and rechecked, because the referent can be cleared between the
			// two reads.
			SeriesImagesActivity instance = activity.get();
			if (instance == null || (!instance.active && (m.what != 1015 || instance.isFinishing()))) {
				return;
			}
			switch (m.what) {
			case 0:
				//蓝牙断开
				AppConfig.getInstance().bleConnected = false;
                instance.toaster.showToast(instance.getString(R.string.tip_ble_close));
				break;
			case 1:
				//蓝牙连接状态
				AppConfig.getInstance().bleConnected = true;
				instance.toaster.showToast(instance.getString(R.string.tip_ble_connected));
				break;
			case 6:
				//WiFi断开
				command = (String) m.obj;
				// Only the exact string "BREAK;" marks WiFi as lost; any other string is ignored.
				// A non-String obj would fail the cast above.
				if (command.equals("BREAK;")){

					AppConfig.getInstance().wifiConnected = false;
					instance.toaster.showToast(instance.getString(R.string.tip_wifi_close));
				}
				break;
			case 1015:
				// 得到云端请求的模板
                String respondStrImg = (String) m.obj;
				// A null reply does nothing here, so the loading dialog stays up and the grid is
				// unchanged.
				if(respondStrImg != null){//请求成功
                    try {
                        JSONObject tobj = new JSONObject(respondStrImg);
                        // The code field picks the branch: 0 takes the paging path below. Any
                        // other value still reads the data array and shows it, but makes no second
                        // request.
                        int succ = tobj.getInt("code");
                        JSONArray array = null;
                        String imgUrl = "";
                        if (succ == 0) {//成功
                            // Cleared first, so on this branch the list holds only this reply's
                            // urls.
                            instance.imageUrls.clear();
                            // 获取缩略图服务器路径
                            String data = tobj.getString("data");
                            array = new JSONArray(data);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject j = (JSONObject) array.get(i);
                                imgUrl = j.getString("url");
                                instance.imageUrls.add(imgUrl);
                            }
                            // Example: urlPath "a=1&pages=0". The first success rewrites it to
                            // "a=1&pages=1" and fetches again with the dialog still showing. The
                            // second reply no longer matches the marker, so it falls to the else
                            // branch, which dismisses the dialog and shows the grid. At most two
                            // requests are made per marker.
                            if (instance.urlPath.indexOf("&pages=0") != -1) {
                                instance.urlPath = instance.urlPath.replace("&pages=0", "&pages=1");
                                instance.requestQueue.fetchUrl(instance.handler, AppConfig.getInstance().lineType,
                                        "http://www.server.example:9012/pic/scpica?"+instance.urlPath);
                            } else {
                                if (instance.loadingDialog != null && instance.loadingDialog.isShowing()) {
                                    if (instance.loadingDialog.isShowing()) {
                                        instance.loadingDialog.dismiss();
                                    }
                                }
                                // An empty data array leaves the grid as it was, with no adapter
                                // set.
                                if (instance.imageUrls != null && instance.imageUrls.size() > 0) {
                                    // 显示热门模板
                                    instance.showImages(instance.imageUrls);
                                }
                            }
                        } else {
                            // On a non-zero code the dialog is dismissed at once, because no
                            // follow-up request will come.
                            if (instance.loadingDialog != null && instance.loadingDialog.isShowing()) {
                                if (instance.loadingDialog.isShowing()) {
                                    instance.loadingDialog.dismiss();
                                }
                            }
                            //没成功
                            String data = tobj.getString("data");
                            // This branch does not clear imageUrls first, so these urls are added
                            // after any already in the list.
                            array = new JSONArray(data);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject j = (JSONObject) array.get(i);
                                imgUrl = j.getString("url");
                                instance.imageUrls.add(imgUrl);
                            }
                            if (instance.imageUrls != null && instance.imageUrls.size() > 0) {
                                // 显示热门模板
                                instance.showImages(instance.imageUrls);
                            }
                        }

                    } catch (JSONException ex) {
                        // Malformed JSON or a missing code, data or url field ends here with only
                        // a stack trace; the dialog is not dismissed.
                        ex.printStackTrace();
                    }
                }
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 展示图片
	 * 
	 * @param urls
	 */
	public final void showImages(final List<String> urls) {
		// 创建列表项
		ArrayList<HashMap<String, String>> items = StringUtils.newList();
		// Each url becomes one row map, with ItemImage set to the url and ItemText set to an empty
		// string. Rows keep the same order as urls.
		for (int i = 0; i < urls.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemImage", urls.get(i));
			map.put("ItemText", "");
			items.add(map);
		}
		// 创建适配器
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.series_circle_gird,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		// Intercepts only ImageViews and loads the url asynchronously with a placeholder.
		// Returning true skips SimpleAdapter's own binding; returning false lets the TextView
		// receive the empty text normally.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// 判断是否为我们要处理的对象
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					// data是原始的数据，textRepresentation是要显示的文字内容
					String url = data.toString();
					Glide.with(SeriesImagesActivity.this).load(url).apply(new RequestOptions().
							placeholder(R.mipmap.no_preview2)).into(iv);
					return true;
				} else {
					return false;
				}
			}
		});
		// 添加并显示
		seriesGrid.setAdapter(adapter);

		// 为GridView添加监听器

		seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same urls list the rows were built from, so it maps to the
				// tapped thumbnail. The choice is returned through the AppConfig singleton, not an
				// activity result.
				AppConfig.getInstance().selectedImage = urls.get(position);
				finish();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back://返回按钮
			this.finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘不影响布局的显示，保持原布局，布局不被压缩
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so finishAll can close this screen; onDestroy removes it again.
		ActivityTracker.getInstance().addActivity(this);
		AppContextHolder contextHolder = AppContextHolder.instance;
		if (contextHolder != null) {
			int state = contextHolder.state;
			// A state of -1, or no holder at all, closes every tracked activity and restarts at
			// SplashActivity. A state of 1 only initializes the language, and other values do
			// nothing.
			if (state == -1) {
				ActivityTracker.getInstance().finishAll();

				startActivity(new Intent(this, SplashActivity.class));
				finish();
			} else if (state == 1) {
				DateUtils.initLanguage(this);
			}
		} else {
			ActivityTracker.getInstance().finishAll();

			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
		setContentView(R.layout.activity_series_images);
		AppInitializer.getInstance().init(getApplicationContext(), this);
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);
		toaster = new TipHelper(this);
		handler = new ImageHandler(this);
		typeText = (TextView) findViewById(R.id.tv_show_type);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		seriesGrid = (GridView) findViewById(R.id.series_gridview);

		backLayout.setOnClickListener(this);
		try {
			Intent i = getIntent();
			Bundle data = i.getExtras();
			// Missing keys default to "0", which the checks below treat as absent. If the intent
			// carries no extras, data is null and the catch below swallows the failure, leaving an
			// empty grid.
			urlPath = data.getString("URL_PATH", "0");// 设置Namepic的url
			idName = data.getString("ID_NAME", "0");// 子项名称

			if (idName != null && !idName.equals("0")) {
				typeText.setText(idName);
			}
			if (urlPath != null && !urlPath.equals("0")) {
				loadingDialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
				loadingDialog.show();
				requestQueue.fetchUrl(handler, AppConfig.getInstance().lineType,
						"http://www.server.example:9012/pic/scpica?"+urlPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
		ActivityTracker.getInstance().removeActivity(this);
		// The dialog is dismissed here so it does not outlive the destroyed activity.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (handler != null) {
			// A null token removes every queued callback and message of this handler, including a
			// pending reply.
			handler.removeCallbacksAndMessages(null);
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
		// A new watcher is made on resume when none is registered, paired with the unregister in onStop.
		if (disconnectWatcher == null) {
			disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
			disconnectWatcher.register();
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
	public void setRequestedOrientation(int requestedOrientation) {
		// Ignores the requested value and always forces portrait.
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
}
