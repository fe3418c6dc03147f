/*
 * WebView client for the picture upload page. On a load error it sets AppConfig.uploadFlag to 0,
 * shows a failure toast and closes the page. Both onReceivedError overloads do this, split by
 * Android version.
 */
package app.ui.listener;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.config.AppConfig;

import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.UploadPictureWebActivity;

/**
 * 上传图片WebView客户端
 */
public class UploadWebViewClient extends WebViewClient {
    public final UploadPictureWebActivity activity;
    
    public UploadWebViewClient(UploadPictureWebActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        // 6.0以前版本: 加载出错时提示并关闭页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, the framework's default request-based overload, called through super
            // in the other overload, forwards main-frame errors here too, so returning keeps them
            // from being handled twice.
            return;
        }
        AppConfig.getInstance().uploadFlag = "0";

        // 失败提示
        Toast.makeText(activity, activity.getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        super.onReceivedError(view, request, error);

        // 6.0及以后版本: 主页面加载出错时提示并关闭页面
        if (request.isForMainFrame()) {
            // Only main-frame failures close the page; errors for images, scripts or other
            // subresources are ignored.
            AppConfig.getInstance().uploadFlag = "0";

            // 失败提示
            Toast.makeText(activity, activity.getString(R.string.faile_load_tip), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
