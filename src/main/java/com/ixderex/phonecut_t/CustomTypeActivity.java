/*
 * Lets the user pick a device category and opens the matching shape picker with a SELECD_TYPE
 * extra: 100 or 102 to CustomPLT1Activity, and 109 to CustomPLT2Activity. onCreate closes all
 * tracked activities and returns to SplashActivity when no AppContextHolder instance exists or its
 * state is -1. Otherwise it builds the two multi-part labels from string resources. Between
 * onResume and onStop a BluetoothDisconnectWatcher is bound to the nested handler, which turns
 * connection messages into AppConfig flag changes and toasts only while isActive is true.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.config.ActivityTracker;
import app.config.AppConfig;
import app.config.AppContextHolder;
import app.config.AppInitializer;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;

public class CustomTypeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	public LinearLayout backLayout;

	public TextView phoneText;
	public TextView ipadText;
	public TextView computerText;

	public BluetoothDisconnectWatcher disconnectWatcher;

	public TipHelper tipHelper;
	public CustomTypeHandler handler;
	/**
	 * Checked by the handler; false from onStop until the next onResume, and after onDestroy.
	 */
	public boolean isActive = true;

	@Override
	public void onClick(View v) {
		// A new bundle for each click, filled only by the branch taken.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
			break;
			case R.id.tv_phone:
				Intent intent = new Intent(this,CustomPLT1Activity.class);
				// 100 is 0x64, the value CustomPLT1Activity tests for to rotate its previews and
				// hide the trapezoid entry.
				bundle.putInt("SELECD_TYPE",100);
				intent.putExtras(bundle);
				startActivity(intent);
			break;
			case R.id.tv_ipad:
				Intent intent1 = new Intent(this,CustomPLT1Activity.class);
				// 102 also opens CustomPLT1Activity, but there it gets the upright layout with the
				// trapezoid entry.
				bundle.putInt("SELECD_TYPE",102);
				intent1.putExtras(bundle);
				startActivity(intent1);
			break;
			case R.id.tv_computer:
				Intent intent2 = new Intent(this,CustomPLT2Activity.class);
				// 109 goes to CustomPLT2Activity, which does not inspect it and only forwards it
				// to the shape screens.
				bundle.putInt("SELECD_TYPE",109);
			 	intent2.putExtras(bundle);
			 	startActivity(intent2);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//软键盘始终隐藏，弹出时平移布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//保持亮屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Tracked so that a finishAll elsewhere closes this screen; it is removed again in
		// onDestroy.
		ActivityTracker.getInstance().addActivity(this);

		if(AppContextHolder.instance != null){
			if(AppContextHolder.instance.state == -1){
				ActivityTracker.getInstance().finishAll();
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
				finish();
			} else if(AppContextHolder.instance.state == 1){
				DateUtils.initLanguage(this);
			}
		} else {
			ActivityTracker.getInstance().finishAll();
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}

		setContentView(R.layout.activity_custom_type);
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);

		AppInitializer.getInstance().init(getApplicationContext(), this);
		
		tipHelper = new TipHelper(this);
		handler = new CustomTypeHandler(this);
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		ipadText = (TextView) findViewById(R.id.tv_ipad);
		computerText = (TextView) findViewById(R.id.tv_computer);

		// Labels are joined from string resources with a slash, so each entry names several device
		// kinds in the current language.
		phoneText.setText(this.getString(R.string.phone)+"/"+this.getString(R.string.watch)+"/"+this.getString(R.string.camera));
		ipadText.setText(this.getString(R.string.ipad)+"/"+this.getString(R.string.car));

		computerText.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		ipadText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		isActive = false;
		ActivityTracker.getInstance().removeActivity(this);
		// Drops every queued message and runnable so that nothing is handled after destruction.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen and returns true, so the default back handling is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// A watcher is registered on resume when none is held, and unregistered and cleared in
		// onStop, so events arrive only while visible.
		if(disconnectWatcher == null){
			disconnectWatcher = new BluetoothDisconnectWatcher(this, handler);
			disconnectWatcher.register();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
		if(disconnectWatcher != null){
			disconnectWatcher.unregister();
			disconnectWatcher = null;
		}
	}

	@Override
	public float getSizeInDp() {
		// AndroidAutoSize, with isBaseOnWidth returning false, scales layouts by a 750 dp design
		// height.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Always forces portrait, ignoring the argument.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressLint({"HandlerLeak"})
	public static class CustomTypeHandler extends Handler {

		// Held weakly so that queued messages do not keep a destroyed activity in memory.
		public WeakReference<CustomTypeActivity> activityRef;

		public CustomTypeHandler(CustomTypeActivity activity){
			activityRef = new WeakReference<CustomTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() == null){
				return;
			}

			CustomTypeActivity activity = activityRef.get();

			if(activity == null || !activity.isActive){
				return;
			}

			switch (msg.what){
				case 6:
					// Only the exact text BREAK; in a String obj clears the wifi flag and shows
					// its toast. what values other than 6, 1 and 0 are ignored.
					if(((String)msg.obj).equals("BREAK;")){
						AppConfig.getInstance().wifiConnected = false;
						activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
					}
					break;
				case 1:
					AppConfig.getInstance().bleConnected = true;
					activity.tipHelper.showToast(activity.getString(R.string.tip_ble_connected));
					break;
				case 0:
					AppConfig.getInstance().bleConnected = false;
					activity.tipHelper.showToast(activity.getString(R.string.tip_ble_close));
					break;
			}
		}
	}
	
}
