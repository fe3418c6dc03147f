/*
 * Lists seven fixed cut sizes plus at most one custom size, and lets the user add, delete or reset
 * them. onCreate builds sizeItems from the presets, then appends the first entry of the shared
 * AppConfig.customSizeList formatted as "W:x L:y mm". Adding, item clicks and delete confirmation are
 * handled by separate listener classes that receive this activity. saveSizes writes customSizes to
 * the custom_size file in the app's files directory, or deletes that file when the list is empty.
 * SizeHandler only reacts to Bluetooth and WiFi state messages, and the active flag gates it.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import app.adapter.SizeListAdapter;
import app.ui.listener.SizeItemClickListener;
import app.ui.listener.SizeDeleteConfirmListener;
import app.ui.listener.SizeSetConfirmListener;
import app.ui.listener.SizeSetCancelListener;
import app.config.ActivityTracker;
import app.config.AppContextHolder;
import app.config.AppConfig;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.dialog.ConfirmDialog;
import app.dialog.SizeDialog;

import me.jessyan.autosize.internal.CustomAdapt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义尺寸界面
 * @Description: 用户首选可更改尺寸的界面
 * 
 */
public class SizeSetActivity extends AppCompatActivity implements View.OnClickListener,CustomAdapt {

	public ListView sizeList;//尺寸条目
	public LinearLayout backLayout;//返回按钮
	/**
	 * Display strings only: the seven presets at indices 0–6, with the custom size, if any, at
	 * index 7.
	 */
	public List<String> sizeItems = new ArrayList<>();//尺寸条目集合
	public SizeListAdapter adapter;//尺寸条目
	public BluetoothDisconnectWatcher disconnectWatcher;//蓝牙连接状态监听器
	public SizeHandler handler;
	public Button addButton,defaultButton;//添加／重置按钮
	public TipHelper toaster;
	public boolean active;//activity是否在前台
	/**
	 * Set from getFilesDir in onCreate. saveSizes builds its file path from it.
	 */
	public String filesPath;//可读写文件目录(在内部存储中的位置))

	public SizeSetActivity() {
		active = true;
	}

	/**
	 * An inner, non-static class, so besides the WeakReference it also holds the enclosing
	 * activity implicitly. It reads active, toaster and getString directly from that activity.
	 */
	@SuppressLint("HandlerLeak")
	public class SizeHandler extends Handler {
		public WeakReference<SizeSetActivity> activity;

		public SizeHandler(SizeSetActivity activity) {
			this.activity = new WeakReference<SizeSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			if (activity.get() == null) {
				return;
			}
			// Reads the enclosing activity's flag, which is false after onStop or onDestroy.
			if (!active) {
				return;
			}
			switch (m.what) {
			case 0:
				//蓝牙断开
				AppConfig.getInstance().bleConnected = false;
                toaster.showToast(getString(R.string.tip_ble_close));
				break;
			case 1:
				//蓝牙连接状态
				AppConfig.getInstance().bleConnected = true;
				toaster.showToast(getString(R.string.tip_ble_connected));
				break;
			case 6:
				//WiFi断开
				String command = (String) m.obj;
				if (command.equals("BREAK;")){

					AppConfig.getInstance().wifiConnected = false;
					toaster.showToast(getString(R.string.tip_wifi_close));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_add_size://添加
				// Only one custom size is allowed. The add dialog opens only while customSizes is
				// empty; otherwise the user gets a tip instead.
				if(AppConfig.getInstance().customSizeList.size()<1){
						SizeDialog tDialog = new SizeDialog(this);
						final EditText etSize1 = tDialog.widthInput;// 宽
						final EditText etSize2 = tDialog.lengthInput;// 长
						SizeSetConfirmListener listener1 = new SizeSetConfirmListener(this, tDialog, etSize1, etSize2);
						tDialog.confirmButton.setOnClickListener(listener1);
						SizeSetCancelListener listener2 = new SizeSetCancelListener(this, tDialog);
						tDialog.cancelButton.setOnClickListener(listener2);
						tDialog.setTitle(getString(R.string.add_size));
						tDialog.show();
				}else{
					toaster.showToast( getString(R.string.size_delete_tip3));
				}

				break;
			case R.id.bt_default://重置
				// Reset clears the shared customSizes and rebuilds the seven presets. saveSizes
				// then receives an empty list, so it deletes custom_size rather than writing it.
				AppConfig.getInstance().customSizeList.clear();
				sizeItems.clear();
				sizeItems.add("W:180 L:120 mm");
				sizeItems.add("W:190 L:120 mm");
				sizeItems.add("W:190 L:145 mm");
				sizeItems.add("W:195 L:250 mm");
				sizeItems.add("W:200 L:300 mm");
				sizeItems.add("W:245 L:335 mm");
				sizeItems.add("W:290 L:420 mm");
				saveSizes(AppConfig.getInstance().customSizeList);//将条目中宽长数据存入文件
				// A fresh adapter is set, rather than notifying the old one of the change.
				adapter = new SizeListAdapter(getApplicationContext(), sizeItems);
				sizeList.setAdapter(adapter);
			break;
			case R.id.layout_back://返回按钮
				this.finish();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityTracker.getInstance().addActivity(this);
		AppContextHolder contextHolder = AppContextHolder.instance;
		if (contextHolder != null) {
			int state = contextHolder.state;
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
		setContentView(R.layout.activity_size_set);
		// Must run before any saveSizes call, because an unset path would put the file outside the
		// files directory.
		filesPath = getFilesDir().toString();
		AppInitializer.getInstance().init(getApplicationContext(), this);
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);
		toaster = new TipHelper(this);
		handler = new SizeHandler(this);
		sizeList = (ListView) findViewById(R.id.lv_size);
		addButton = (Button) findViewById(R.id.bt_add_size);
		defaultButton = (Button) findViewById(R.id.bt_default);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		// The same seven presets that reset restores.
		sizeItems.add("W:180 L:120 mm");
		sizeItems.add("W:190 L:120 mm");
		sizeItems.add("W:190 L:145 mm");
		sizeItems.add("W:195 L:250 mm");
		sizeItems.add("W:200 L:300 mm");
		sizeItems.add("W:245 L:335 mm");
		sizeItems.add("W:290 L:420 mm");
		if(AppConfig.getInstance().customSizeList != null){
			//自定义尺寸
			if(AppConfig.getInstance().customSizeList.size() > 0){
				// Only index 0 is read, using the keys wSize and lSize. Example: wSize "210" and
				// lSize "297" give "W:210 L:297 mm" at position 7.
				String wSize = AppConfig.getInstance().customSizeList.get(0).get("wSize");
				String lSize = AppConfig.getInstance().customSizeList.get(0).get("lSize");
				sizeItems.add("W:" + wSize + " L:" + lSize + " mm");
			}
		}
		//适配器
		adapter = new SizeListAdapter(getApplicationContext(), sizeItems);
		sizeList.setAdapter(adapter);
		// 为sizeList添加监听器
		sizeList.setOnItemClickListener(new SizeItemClickListener(this));
	}

	/**
	 * 删除尺寸的警告框
	 * @param activity
	 * @param size
	 * @param i
	 */
	public static void showDeleteDialog(final SizeSetActivity activity, final String size, final int i) {
		// Builds a confirm dialog whose message is the tip text, a CRLF, the size string and "?".
		// The row index i is passed to SizeDeleteConfirmListener together with the dialog.
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.message = activity.getString(R.string.size_delete_tip2) + "\r\n" + size + "?";
		dialog.title = activity.getString(R.string.tip);
		dialog.listener = new SizeDeleteConfirmListener(activity, dialog, i);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
		ActivityTracker.getInstance().removeActivity(this);
		if(handler != null){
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
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * 存入尺寸数据
	 * @param sizes
	 */
	public final void saveSizes(ArrayList<HashMap<String, String>> sizes) {
		// A null or empty list removes the stored file instead of writing an empty one.
		if (sizes == null || sizes.size() <= 0) {
			toaster.deleteFile(filesPath, "custom_size");
			return;
		}
		try {
			File dFile = new File(filesPath, "custom_size");
			// Opening without append mode replaces any existing custom_size content.
			FileOutputStream fos = new FileOutputStream(dFile);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
			for (int i = 0; i < sizes.size(); i++) {
				String wSize = sizes.get(i).get("wSize");
				String lSize = sizes.get(i).get("lSize");
				// Writes one line per entry in the form "w;l" with CRLF, e.g. "210;297". A missing
				// key is concatenated as the text "null".
				out.write(wSize + ";" + lSize);
				out.write("\r\n");
			}
			// The writer is flushed and closed before the underlying stream; on an exception
			// neither close is reached.
			out.flush();
			out.close();
			fos.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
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
