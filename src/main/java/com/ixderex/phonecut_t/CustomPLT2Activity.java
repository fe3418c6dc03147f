/*
 * Shows a smaller shape picker with rounded rectangle, rectangle, drop shape and bangs entries,
 * each opening its shape activity with the SELECD_TYPE value read from this screen's launch
 * extras. The startup guard in onCreate sends the app back to SplashActivity when no
 * AppContextHolder instance exists or its state is -1. Between onResume and onStop a
 * BluetoothDisconnectWatcher is bound to the nested handler. That handler updates the AppConfig
 * bluetooth flag and shows a toast only while isActive is true. Layouts scale against a 750 dp
 * design height, and orientation is pinned to portrait.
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

public class CustomPLT2Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	public LinearLayout backLayout;
	public LinearLayout roundedRectangleLayout;
	public LinearLayout rectangleLayout;
	public LinearLayout dropShapeLayout;
	public LinearLayout bangsLayout;
	public BluetoothDisconnectWatcher disconnectWatcher;
	
	public TipHelper tipHelper;
	public CustomPLT2Handler handler;
	/**
	 * Read by the handler; false after onStop or onDestroy, and true again after onResume.
	 */
	public boolean isActive = true;

	/**
	 * Filled from SELECD_TYPE in onCreate, or 0 if that extra is missing; CustomTypeActivity sends
	 * 109 from its computer entry. It is forwarded as is to each shape screen.
	 */
	public int selectedType = 0x00;

	@Override
	public void onClick(View v) {
		// Shared bundle; only the chosen branch puts the value into it, and back leaves it unused.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
			break;	
			case R.id.layout_rounded_rectangle:
				Intent intent = new Intent(this,RoundedRectangleActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent.putExtras(bundle);
				startActivity(intent);
			break;
			case R.id.layout_rectangle:
			 	Intent intent2 = new Intent(this,RectangleActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent2.putExtras(bundle);
			 	startActivity(intent2);
				break;
			case R.id.layout_drop_shape:
				Intent intent5 = new Intent(this,DropShapeActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent5.putExtras(bundle);
				startActivity(intent5);
				break;
			case R.id.layout_bangs:
				Intent intent6 = new Intent(this,BangsActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent6.putExtras(bundle);
				startActivity(intent6);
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
		// Tracked so that a finishAll from another screen also closes this one; it is removed in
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

		setContentView(R.layout.activity_custom_plt2);
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);

		AppInitializer.getInstance().init(getApplicationContext(), this);
		
		tipHelper = new TipHelper(this);
		handler = new CustomPLT2Handler(this);
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		roundedRectangleLayout = (LinearLayout) findViewById(R.id.layout_rounded_rectangle);
		rectangleLayout = (LinearLayout) findViewById(R.id.layout_rectangle);
		dropShapeLayout = (LinearLayout)findViewById(R.id.layout_drop_shape);
		bangsLayout = (LinearLayout)findViewById(R.id.layout_bangs);

		bangsLayout.setOnClickListener(this);
		dropShapeLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		roundedRectangleLayout.setOnClickListener(this);
		rectangleLayout.setOnClickListener(this);

		// A missing extra leaves selectedType at 0 because getInt defaults to 0. The value changes
		// no views here, only what is forwarded on click.
		try {
			Bundle bundelObj = getIntent().getExtras();
			if (bundelObj != null) {
				selectedType = bundelObj.getInt("SELECD_TYPE");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		isActive = false;
		ActivityTracker.getInstance().removeActivity(this);
		if(handler != null){
			// Drops every queued message and runnable so that none is handled after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Consumes back by finishing and returning true.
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
		// The null check keeps a second resume before onStop from registering another watcher.
		if (disconnectWatcher == null) {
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
		// AndroidAutoSize scales by height here, treating the screen as 750 dp tall.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Portrait is forced whatever value is passed.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@SuppressLint({"HandlerLeak"})
	public static class CustomPLT2Handler extends Handler {

		// Held weakly so that pending messages do not keep the activity reachable after it is
		// destroyed.
		public WeakReference<CustomPLT2Activity> activityRef;

		public CustomPLT2Handler(CustomPLT2Activity activity){
			activityRef = new WeakReference<CustomPLT2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() == null){
				return;
			}

			CustomPLT2Activity activity = activityRef.get();

			// An activity that has been collected or is inactive drops the message.
			if(activity == null || !activity.isActive){
				return;
			}

			// Only what values 1 and 0 act, setting or clearing the shared bluetooth flag with a
			// toast. Any other value, including 6, is ignored.
			switch (msg.what){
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
