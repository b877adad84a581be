/*
 * Keeps app-wide activity lifecycle counters and the most recent foreground activity, fed by an
 * application's lifecycle callbacks and read through the singleton. activityCount is creations
 * minus destructions and startedCount is starts minus stops. currentActivity is set on create and
 * on resume, and cleared only when that same activity is destroyed.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.os.Bundle;

public class ActivityTracker {
    private static ActivityTracker instance;

    private int activityCount, startedCount;
    private boolean resumed;
    private Activity currentActivity;

    private ActivityTracker() {
    }

    /**
     * The lock makes the lazy creation happen once even if several threads ask at the same time.
     */
    public static ActivityTracker getInstance() {
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
            return instance;
        }
    }

    public int getActivityCount() {
        return activityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * True when exactly one activity is between onStart and onStop; 0 means the app is fully in
     * the background.
     */
    public boolean isFirstStarted() {
        return startedCount == 1;
    }

    public boolean isNoneStarted() {
        return startedCount == 0;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean hasActivities() {
        return activityCount > 0;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (currentActivity != activity) {
            currentActivity = activity;
        }
        activityCount++;
    }

    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
        activityCount--;
    }

    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    public void onActivityResumed(Activity activity) {
        // Resume always overwrites, so an activity returning to the front becomes current again.
        currentActivity = activity;
        resumed = true;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public void onActivityStopped(Activity activity) {
        startedCount--;
    }
}
