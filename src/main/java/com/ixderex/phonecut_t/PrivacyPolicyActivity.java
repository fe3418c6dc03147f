/*
 * Displays the bundled privacy policy in a WebView, choosing the Chinese or the default page and
 * button label from the system language, and closes through the button or the back key. The
 * WebView is built in code and placed into a container so that onDestroy can detach it before
 * destroying it.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.ui.listener.FinishActivityListener;
import app.config.AppInfo;

import me.jessyan.autosize.internal.CustomAdapt;

public class PrivacyPolicyActivity extends AppCompatActivity implements CustomAdapt{

    public static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    public Button backButton;
    public FrameLayout webContainer;
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the policy is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_privacy_policy);
        DateUtils.setContentFitsSystemWindows(this,true);
        DateUtils.setTransparentStatusBar(this);
        backButton = findViewById(R.id.bt_back);
        webContainer = findViewById(R.id.web_view_container);
        // Created on the application context and added to the container in code instead of being
        // declared in the layout.
        webView = new WebView(this.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webContainer.addView(webView);
        //获取当前的语言
        String lang = AppInfo.getSystemLanguage();
        Log.i(TAG,"当前语言：" + lang);
        // Only the exact code zh selects the Chinese page and label; every other language gets the
        // default ones.
        if (lang.equals("zh")){
            webView.loadUrl("file:///android_asset/privacy_policy_chinese.html");
            backButton.setText(getResources().getString(R.string.read_ok_chinese));
        }else{
            webView.loadUrl("file:///android_asset/privacy_policy.html");
            backButton.setText(getResources().getString(R.string.read_ok));
        }
        backButton.setOnClickListener(new FinishActivityListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached first so it is no longer in the view tree when it is destroyed.
        webContainer.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and consumes the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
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
