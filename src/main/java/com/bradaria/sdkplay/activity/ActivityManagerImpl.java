/*
 * Tracks the SDK's screens in one static list guarded by the class lock. BaseActivity adds and
 * removes each screen, and finishAllActivity finishes every listed screen that is not already
 * finishing, then empties the list.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open screens (every BaseActivity) and closes them all at once.
 */
public class ActivityManagerImpl {
    /**
     * Shared across threads; every access goes through a static synchronized method.
     */
    private static final List<Activity> activities = new ArrayList<>();

    static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public static synchronized void finishAllActivity() {
        // A copy is walked, so removals while screens finish cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing also forgets screens that were already finishing; their later removeActivity
        // calls find nothing to remove.
        activities.clear();
    }
}
