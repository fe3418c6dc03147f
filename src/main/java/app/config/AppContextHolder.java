/*
 * Process-wide marker created once by SplashActivity. Every screen checks it in onCreate: no holder
 * or state -1 means the process was restarted behind the user's back, so all tracked screens are
 * closed and the app starts again from the splash screen; state 1 means the app was started
 * normally (set by SplashAnimationListener when it leaves the splash screen).
 */
package app.config;

import android.app.Application;

public class AppContextHolder {
    public static AppContextHolder instance;

    public Application application;
    // -1: 未经启动页启动, 1: 正常启动
    public int state = -1;

    public AppContextHolder(Application application) {
        this.application = application;
    }
}
