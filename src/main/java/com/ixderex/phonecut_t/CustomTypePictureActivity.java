/*
 * Shows a grid of items for one model, passed in as a ModelDataInfo extra, and lets the user pick
 * one. onCreate reads the model, clears the raw lists and asks for the first page. ActivityHandler
 * adds each page's items to the parallel raw lists and asks for later pages until the last page.
 * refreshList then copies the raw lists into the display lists that feed MembraneAdapter.
 * Tapping a cell reads that item's JSON "more" field, adds a CustomDataTypeInfo built from its
 * first file to AppConfig.customDataList, and closes the activity.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.adapter.MembraneAdapter;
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
import com.ixderex.data.CustomDataTypeInfo;
import com.ixderex.data.FilesDataInfo;
import com.ixderex.data.MembraneDataInfo;
import com.ixderex.data.ModelDataInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示网络图片
 *
 */
public class CustomTypePictureActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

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
     * 设备断开连接监听器
     */
    public BluetoothDisconnectWatcher mDisconnectWatcher;

	/**
	 * 错误提示帮助类
	 */
	public ErrorDisplay errorDisplay;

	/**
	 * 参数管理类
	 */
	public PreferenceHelper preferenceHelper = new PreferenceHelper();

	/**
	 * 回退按钮
	 */
	public LinearLayout layoutBack;

	/**
	 * 控件
	 */
	public TextView tvShowType;
	public GridView gridView;

	/**
	 * gridview适配器
	 */
	public MembraneAdapter adapter;

    /**
     * 图片用的list
     */
    public List<String> displayNames = new ArrayList<>();
    /**
     * These display lists are rebuilt by refreshList from the raw lists below, one entry per item,
     * in the grid's order.
     */
    public List<String> images = new ArrayList<>();
    public List<String> starTexts = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public List<String> moreTexts = new ArrayList<>();

	/**
	 * 文件目录
	 */
	public String filesDir;

	/**
	 * api请求类
	 */
	public ApiRequests req = new ApiRequests();

	/**
	 * 分页加载
	 */
	public int page = 1;
	/**
	 * page starts at 1 and only the handler moves it forward, one step per reply that is not the
	 * last page.
	 */
	public int pageSize = 100;

	/**
	 * 用于接收json数据
	 */
	public ArrayList<String> names = new ArrayList<>();
	/**
	 * The raw lists are filled in step by each page reply; refreshList reads names, enNames,
	 * imageUrls, starValues, modelIds and moreInfos by the same index.
	 */
	public ArrayList<String> enNames = new ArrayList<>();
	public ArrayList<Integer> modelIds = new ArrayList<>();
	public ArrayList<Integer> starValues = new ArrayList<>();
	public ArrayList<String> imageUrls = new ArrayList<>();
	public ArrayList<String> sizes = new ArrayList<>();
	public ArrayList<String> xPositions = new ArrayList<>();
	public ArrayList<String> yPositions = new ArrayList<>();
	public ArrayList<String> moreInfos = new ArrayList<>();
	public ModelDataInfo modelInfo = new ModelDataInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_custom_type_picture);

		filesDir = getFilesDir().toString();

        // 初始化配置
        AppInitializer.getInstance().init(getApplicationContext(), this);

		// 沉浸式体验
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);

		tipHelper = new TipHelper(this);
		handler = new ActivityHandler(this);
		errorDisplay = new ErrorDisplay(this);

		gridView = (GridView) findViewById(R.id.gridview);
		tvShowType = (TextView) findViewById(R.id.tv_show_type);
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
        // The raw lists are still empty at this point, so this binds an empty adapter until the
        // first page arrives.
        refreshList();

		// Without the extra, the exception is caught and printed, the title stays unset, and
		// modelInfo keeps the default instance created with the field.
		try{
			Bundle extras = getIntent().getExtras();
			modelInfo = (ModelDataInfo) extras.getSerializable("MODEL_DATA_INFO");
			if(AppConfig.getInstance().useEnglish){
				tvShowType.setText(modelInfo.getEn_name());
			}else{
				tvShowType.setText(modelInfo.getName());
			}
		}catch (Exception e){
			e.printStackTrace();
		}

        // Clears the raw lists so the page chain starts from empty lists; replies never clear
        // them.
        moreInfos.clear();
        starValues.clear();
        names.clear();
        enNames.clear();
        modelIds.clear();
        imageUrls.clear();
        sizes.clear();
        xPositions.clear();
        yPositions.clear();

		dialog = DateUtils.createLoadingDialog(this, getString(R.string.show_state35) + "...", true);
		dialog.show();
		// Requests page 1 for the chosen model's id; the reply arrives as message 1034.
		req.listModelProducts(handler, AppConfig.getInstance().lineType, preferenceHelper.getPreference(this, "token"), modelInfo.getId(), pageSize, page);
	}

	/**
	 * 页面加载
	 */
	public ActivityHandler handler;
	/**
	 * Static, and it reaches the activity only through a weak reference, so a queued message does
	 * not keep a finished activity alive.
	 */
	@SuppressLint("HandlerLeak")
	public static class ActivityHandler extends Handler {

		/**
		 * 持有弱引用CustomTypePictureActivity,GC回收时会被回收掉.
		 */
		public WeakReference<CustomTypePictureActivity> mActivity;

		public ActivityHandler(CustomTypePictureActivity activity){
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() == null) {
				return;
			}
			CustomTypePictureActivity activity = mActivity.get();

			// Page replies and request errors are still handled while the activity is stopped, so
			// paging goes on; other messages are ignored then.
			if (activity != null && (activity.active || (!activity.isDestroyed()
					&& (msg.what == 1034 || msg.what == 1020 || msg.what == 1022 || msg.what == 1023)))) {

				switch (msg.what) {

					// 请求列表
					case 1034:

						// Every successful page adds one entry to each raw list, including sizes
						// and positions, so the lists stay the same length.
						String response = (String) msg.obj;

						if(response != null){
							try{
                                JSONObject object = JSONObject.parseObject(response);

                                int code = object.getInteger("code");
                                if (code != 0) {
									if (activity.dialog != null && activity.dialog.isShowing())
										activity.dialog.dismiss();

                                    // A non-zero code only shows an error; items loaded from
                                    // earlier pages are kept but not yet shown.
                                    activity.errorDisplay.showError(code);
								}else{

									List<MembraneDataInfo> list = JSON.parseArray(object.getString("data"), MembraneDataInfo.class);

									for (int i = 0; i < list.size(); i ++) {
										activity.enNames.add(list.get(i).getEn_name());
										activity.names.add(list.get(i).getName());
										activity.modelIds.add(list.get(i).getId());
										activity.imageUrls.add(list.get(i).getImg());
										activity.moreInfos.add(list.get(i).getMore());
										activity.sizes.add(list.get(i).getSize());
										activity.xPositions.add(list.get(i).getX());
										activity.yPositions.add(list.get(i).getY());
										activity.starValues.add(list.get(i).getStar());
									}

									int totalPage = JSON.parseObject(object.getString("page")).getInteger("total_page");
									// With total_page 2, the page 1 reply moves page to 2 and
									// requests again, and the page 2 reply closes the dialog and
									// fills the grid; total_page 0 stops at once.
									if (activity.page == totalPage || totalPage == 0) {

										if (activity.dialog != null && activity.dialog.isShowing())
											activity.dialog.dismiss();

										activity.refreshList();

									} else {
										activity.page++;
										// The request keeps the same model id, page size and
										// handler, so the reply lands back in case 1034.
										activity.req.listModelProducts(activity.handler, AppConfig.getInstance().lineType, activity.preferenceHelper.getPreference(activity, "token"), activity.modelInfo.getId(), activity.pageSize, activity.page);
									}
								}
							}catch(JSONException e){
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					// Message 7 closes the dialog and redraws the grid from the lists already
					// loaded, without a request.
					case 7:

						if (activity.dialog != null && activity.dialog.isShowing())
							activity.dialog.dismiss();

						activity.refreshList();
						break;
					// Messages 1020, 1022 and 1023 close the dialog and show a timeout, network or
					// server toast; the loaded data is kept.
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
				}
			}
		}
	};

    /**
     * 刷新列表
     */
    public final void refreshList(){
        new ArrayList<String>().clear();
        // The display lists are cleared and refilled, so calling refreshList again never
        // duplicates cells.
        displayNames.clear();
        starTexts.clear();
        images.clear();
        ids.clear();
        moreTexts.clear();

        // Index i is read from several raw lists, which works only while they all have the same
        // length, as case 1034 keeps them.
        for(int i=0; i<names.size(); i++){
            String name = names.get(i);
            String enName = enNames.get(i);
            String image = imageUrls.get(i);
            // String.valueOf turns a missing star value into the text "null" instead of failing.
            String star = String.valueOf(starValues.get(i));
            int id = modelIds.get(i);
            String more = moreInfos.get(i);

            // Both name lists are loaded, and this flag only picks which one is shown.
            if(AppConfig.getInstance().useEnglish){
                displayNames.add(enName);
            }else{
                displayNames.add(name);
            }

            images.add(image);
            starTexts.add(star);
            ids.add(id);
            moreTexts.add(more);
        }

        // 设置视图数据
        if(displayNames != null && displayNames.size() > 0){
            // The adapter gets the display lists themselves, so a grid position is also an index
            // into moreTexts below.
            adapter = new MembraneAdapter(this,displayNames, images, starTexts, ids);
            gridView.setAdapter(adapter);

            // 设置监听器
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    try{
                        String mPath;
                        // The remote base folder depends on productId: 0, 1 and 2 map to fixed
                        // hosts, and any other value uses AppConfig's base URL plus "/upload/".
                        if(AppConfig.getInstance().lineType == 0)
                            mPath = "http://one.service.example/upload/";
                        else if(AppConfig.getInstance().lineType == 1)
                            mPath = "http://two.service.example/upload/";
                        else if(AppConfig.getInstance().lineType == 2)
                            mPath = "http://three.other.example/upload/";
                        else
                            mPath = AppConfig.getInstance().getServerUrl() + "/upload/";
                        // A file url "m.dat" becomes the local path filesDir + "/data/m.dat" and
                        // the remote path base + "m.dat".
                        String localPath = filesDir + "/data/";

                        // The tapped item's "more" text must be a JSON object with a "files"
                        // array; a parse failure is caught and printed, and nothing is added.
                        JSONObject object = JSONObject.parseObject(moreTexts.get(position));
                        List<FilesDataInfo> filesInfoList =  JSON.parseArray(object.getString("files"), FilesDataInfo.class);
                        // Only the first file is used; a missing or empty array adds nothing to
                        // dataTypeList.
                        if(filesInfoList != null && filesInfoList.size() > 0){
                            // 提交数据
                            CustomDataTypeInfo customDataTypeInfo = new CustomDataTypeInfo();
                            customDataTypeInfo.setAdd(false);
                            customDataTypeInfo.setLocalPath(localPath + filesInfoList.get(0).getUrl());
                            customDataTypeInfo.setUrlPath(mPath + filesInfoList.get(0).getUrl());
                            // 加入进去
                            AppConfig.getInstance().customDataList.add(customDataTypeInfo);
                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity closes after every tap, whether or not an entry was added.
                    finish();
                }
            });
        }else{
            // With no items, a new empty adapter replaces any earlier one and no click listener is
            // set.
            adapter = new MembraneAdapter(this,displayNames, images, starTexts, ids);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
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

	}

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
		// The argument is ignored, so this activity always asks for portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
	}

    @Override
    public void onResume() {
        super.onResume();
        // 页面状态
        this.active = true;
        // A new watcher is made on resume when none is registered and reports connection changes
        // to this activity's handler.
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
            // This pairs with the register call in onResume and releases the watcher when the
            // activity stops.
            this.mDisconnectWatcher.unregister();
            this.mDisconnectWatcher = null;
        }
    }
}
