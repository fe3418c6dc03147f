/*
 * Moves the app off the splash screen once its animation ends. A logged-in user goes to the
 * classify screen; anyone else goes to the login screen. Both paths set AppContextHolder.instance.state to 1
 * before starting the next activity, then finish the splash activity so it is not left on the back
 * stack.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.animation.Animation;

import app.config.AppConfig;
import app.config.AppContextHolder;

import com.ixderex.phonecut_t.ClassifyActivity;
import com.ixderex.phonecut_t.LoginActivity;
import com.ixderex.phonecut_t.SplashActivity;

/**
 * 启动动画监听器
 * 动画结束后根据登录状态跳转到主界面或登录界面
 */
public class SplashAnimationListener implements Animation.AnimationListener {

    private final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Start and repeat events are ignored; only the end of the animation triggers navigation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 根据登录状态决定跳转目标
        if (AppConfig.getInstance().loggedIn) {
            // 已登录，进入主界面
            Intent intent = new Intent(activity, ClassifyActivity.class);
            AppContextHolder.instance.state = 1;
            activity.startActivity(intent);
            activity.finish();
        } else {
            // 未登录，进入登录页面
            Intent intent = new Intent(activity, LoginActivity.class);
            AppContextHolder.instance.state = 1;
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
