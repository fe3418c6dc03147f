/*
 * Shows a grid of screen-outline shapes, and tapping one opens that shape's activity with the
 * SELECD_TYPE value this screen received in its launch extras. onCreate reads that value into
 * selectedType. It also decides whether the shape previews are rotated a quarter turn and whether
 * the trapezoid entry is offered. Between onResume and onStop a BluetoothDisconnectWatcher is
 * bound to the nested handler, which turns connection messages into AppConfig flag changes and
 * toasts only while isActive is true. Layouts scale by height against a 750 dp design, and
 * orientation is held at portrait.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class CustomPLT1Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	public LinearLayout backLayout;
	public LinearLayout roundedRectangleLayout;
	public LinearLayout rectangleLayout;
	public LinearLayout circleLayout;
	public LinearLayout trapezoidLayout;
	public LinearLayout dropShapeLayout;
	public LinearLayout bangsLayout;

	public ImageView roundedRectangleImage;
	public ImageView rectangleImage;
	public ImageView trapezoidImage;
	public ImageView dropShapeImage;
	public ImageView bangsImage;

	public BluetoothDisconnectWatcher disconnectWatcher;

	public TextView titleText;
	public TipHelper tipHelper;
	public CustomPLT1Handler handler;
	/**
	 * Gate read by the handler: set false in onStop and onDestroy and true again in onResume, so
	 * messages that arrive while the screen is hidden change nothing.
	 */
	public boolean isActive = true;

	/**
	 * Set from the SELECD_TYPE extra in onCreate and stays 0 when the extra is absent; it is
	 * passed on unchanged to whichever shape screen is opened.
	 */
	public int selectedType = 0x00;

	@Override
	public void onClick(View v) {
		// One bundle serves every branch; only the branch taken fills and sends it, and the back
		// branch leaves it unused.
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
			case R.id.layout_circle:
				Intent intent3 = new Intent(this,CircleActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent3.putExtras(bundle);
				startActivity(intent3);
			break;
			// Clicks reach this branch only when selectedType is not 0x64, since onCreate disables
			// this layout in that case.
			case R.id.layout_trapezoid:
				Intent intent4 = new Intent(this,TrapezoidActivity.class);
				bundle.putInt("SELECD_TYPE",selectedType);
				intent4.putExtras(bundle);
				startActivity(intent4);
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
		// Registered with the tracker so that a finishAll triggered from any screen closes this
		// one too; onDestroy removes it again.
		ActivityTracker.getInstance().addActivity(this);

		// Startup guard: with no AppContextHolder instance or a state of -1, every tracked
		// activity is closed and SplashActivity is started. A state of 1 reapplies the language
		// setting, and other states change nothing here.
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

		setContentView(R.layout.activity_custom_plt1);
		DateUtils.setContentFitsSystemWindows(this, true);
		DateUtils.setTransparentStatusBar(this);

		AppInitializer.getInstance().init(getApplicationContext(), this);

		tipHelper = new TipHelper(this);
		handler = new CustomPLT1Handler(this);

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		roundedRectangleLayout = (LinearLayout) findViewById(R.id.layout_rounded_rectangle);
		rectangleLayout = (LinearLayout) findViewById(R.id.layout_rectangle);
		circleLayout = (LinearLayout) findViewById(R.id.layout_circle);
		trapezoidLayout = (LinearLayout)findViewById(R.id.layout_trapezoid);
		dropShapeLayout = (LinearLayout)findViewById(R.id.layout_drop_shape);
		bangsLayout = (LinearLayout)findViewById(R.id.layout_bangs);
		roundedRectangleImage = (ImageView)findViewById(R.id.iv_rounded_rectangle);
		rectangleImage = (ImageView)findViewById(R.id.iv_rectangle);
		trapezoidImage = (ImageView)findViewById(R.id.iv_trapezoid);
		dropShapeImage = (ImageView)findViewById(R.id.iv_drop_shape);
		bangsImage = (ImageView)findViewById(R.id.iv_bangs);
		titleText = (TextView)findViewById(R.id.textView4);

		bangsLayout.setOnClickListener(this);
		dropShapeLayout.setOnClickListener(this);
		trapezoidLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		roundedRectangleLayout.setOnClickListener(this);
		rectangleLayout.setOnClickListener(this);
		circleLayout.setOnClickListener(this);

		try {
			// getInt returns 0 for a missing key, so selectedType keeps its default of 0 when the
			// launcher put no extra.
			Bundle bundelObj = getIntent().getExtras();
			if (bundelObj != null) {
					selectedType = bundelObj.getInt("SELECD_TYPE");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// 0x64 is 100, the value CustomTypeActivity sends from its phone entry: the previews are
		// rotated 90 degrees and the trapezoid entry is hidden and disabled. Any other value, such
		// as 102 from its ipad entry, shows upright previews with the trapezoid.
		if(selectedType == 0x64){
			roundedRectangleImage.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_rounded_rectangle1),90));
			rectangleImage.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_rectangle1),90));
			dropShapeImage.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_water_drop_screen1),90));
			bangsImage.setImageBitmap(rotateBitmap(BitmapFactory.decodeResource(this.getResources(),R.mipmap.custom_bangs_screen1),90));

			trapezoidImage.setVisibility(View.GONE);
			// The title is blanked here and set to the trapezoid string in the other branch, so it
			// follows the trapezoid entry's visibility.
			titleText.setText("");
			trapezoidLayout.setEnabled(false);
		} else{
			trapezoidImage.setVisibility(View.VISIBLE);
			trapezoidLayout.setEnabled(true);
			titleText.setText(this.getString(R.string.trapezoid));
			roundedRectangleImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_rounded_rectangle1));
			rectangleImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_rectangle1));
			trapezoidImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_trapezoid1));
			dropShapeImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.custom_water_drop_screen1));
			bangsImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),R.mipmap.custom_bangs_screen1));
		}
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		isActive = false;
		ActivityTracker.getInstance().removeActivity(this);
		// removeCallbacksAndMessages(null) drops every message and runnable still queued on this
		// handler, so none is delivered after destruction.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the screen directly and returns true, so the default back handling does
		// not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A watcher is registered on resume when none is held and unregistered in onStop, so events
		// arrive only while visible.
		isActive = true;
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
		// AndroidAutoSize design size: with isBaseOnWidth returning false, layouts are scaled so
		// that the screen height counts as 750 dp.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The requested value is ignored; every call locks the screen to portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 旋转图片，生成新图时回收原图
	 */
	public final Bitmap rotateBitmap(Bitmap src, float angle) {
		// A null source, for instance when decodeResource fails, yields null rather than an
		// exception.
		if ( null == src ) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();

		Matrix matrix = new Matrix();
		// A 90 degree rotation swaps the sides: createBitmap fits the rotated bounds, so a 200x100
		// source gives a 100x200 result.
		matrix.setRotate(angle);

		Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);

		// createBitmap can hand back the source itself when nothing changes, and recycling it then
		// would leave the caller a freed bitmap. So the source is recycled only when a new bitmap
		// was made.
		if ( bitmap.equals(src) ) {
			return bitmap;
		}

		src.recycle();

		return bitmap;
	}

	@SuppressLint({"HandlerLeak"})
	public static class CustomPLT1Handler extends Handler {

		// Held weakly so that queued messages do not keep a destroyed activity reachable; get()
		// returns null once it has been collected.
		public WeakReference<CustomPLT1Activity> activityRef;

		public CustomPLT1Handler(CustomPLT1Activity activity){
			activityRef = new WeakReference<CustomPLT1Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get() == null){
				return;
			}

			CustomPLT1Activity activity = activityRef.get();

			// An activity that has been collected or is not active drops the message.
			if(activity == null || !activity.isActive){
				return;
			}

			switch (msg.what){
				case 6:
					// For message 6, obj is cast to String. Only the exact text BREAK; clears the
					// wifi flag and shows the wifi-closed toast.
					if(((String)msg.obj).equals("BREAK;")){
						AppConfig.getInstance().wifiConnected = false;
						activity.tipHelper.showToast(activity.getString(R.string.tip_wifi_close));
					}
					break;
				case 1:
					// Messages 1 and 0 set and clear the shared bluetooth flag in AppConfig, each
					// with its own toast. Other what values pass through the switch with no
					// effect.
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
