/*
 * Shows the terms page in a WebView built in code and placed in a container, picking the bundled
 * Chinese page and button text when the system language is "zh" and the default page otherwise.
 * Button clicks go to TermsClickListener, the back key finishes the activity, and onDestroy
 * detaches and destroys the WebView.
 */
package com.ixderex.phonecut_t;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.ui.listener.TermsClickListener;
import app.config.AppInfo;

import me.jessyan.autosize.internal.CustomAdapt;

public class TermsActivity extends AppCompatActivity implements CustomAdapt{


    public static final String TAG = TermsActivity.class.getSimpleName();

    public WebView webView;//加载网页用
    public FrameLayout container;
    public Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮，无标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A window feature must be requested before setContentView, so this call has to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        backButton = (Button) findViewById(R.id.bt_back);
        container = (FrameLayout) findViewById(R.id.web_view_container);
        //初始化webview
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient());
        container.addView(webView);
        String currentLanguage = AppInfo.getSystemLanguage();
        Log.i(TAG, "当前语言：" + currentLanguage);
        // Only a value exactly equal to "zh" selects the Chinese page and label; every other value
        // gets the default ones.
        if (currentLanguage.equals("zh")) {
            webView.loadUrl("file:///android_asset/terms_chinese.html");
            backButton.setText(getResources().getString(R.string.read_ok_chinese));
        }
        else {
            webView.loadUrl("file:///android_asset/terms.html");
            backButton.setText(getResources().getString(R.string.read_ok));
        }
        backButton.setOnClickListener(new TermsClickListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of the view tree before it is destroyed.
        container.removeAllViews();
        webView.destroy();//webview销毁
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true after finish stops the default back handling from also running; other
            // keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    /**
     * Like the launch screen, this scales against a 750 dp design height.
     */
    @Override
    public boolean isBaseOnWidth(){return false;}
}
