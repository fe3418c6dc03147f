/*
 * Keeps the live screens (added in onCreate, removed in onDestroy, main thread) so that a restart
 * from the splash screen can close all of them at once.
 */
package app.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    public static ActivityTracker instance;

    public List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // 关闭所有记录的界面并清空列表
    public void finishAll() {
        // finish() runs onDestroy -> removeActivity later, so iterate over a copy
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
