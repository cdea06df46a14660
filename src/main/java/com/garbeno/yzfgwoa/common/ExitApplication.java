/*
 * Singleton registry of Activities. Each screen adds itself with addActivity, and exit finishes
 * every recorded one that is not already finishing, then empties the list.
 */
package com.garbeno.yzfgwoa.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的Activity，退出时全部关闭
 */
public class ExitApplication {

    private static ExitApplication instance;
    /**
     * The list holds strong references, so each added Activity stays referenced until exit clears
     * it.
     */
    private final List<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有记录的Activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            // Skipping Activities that are already finishing avoids calling finish a second time
            // on a screen that is closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
