/*
 * Keeps one lazily created instance that holds whichever activity was set last; each call to
 * setCurrentActivity replaces it.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.managers;

import android.app.Activity;

/**
 * A manager class(singleton pattern) that holds the activity currently in front.
 */
public class ActivityManager {
    private static ActivityManager manager = null;
    private Activity currentActivity;

    private ActivityManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ActivityManager getInstance() {
        if (manager == null)
            manager = new ActivityManager();
        return manager;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
