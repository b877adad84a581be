/*
 * Reports whether the app is debuggable by passing the activity ActivityTracker currently holds to
 * PackageUtils.isAppDebuggable.
 */
package cn.drabevex.easyandroid.platform;

import android.app.Activity;

import cn.drabevex.easyandroid.ActivityTracker;
import cn.drabevex.easyandroid.location.PackageUtils;

/**
 * 调试状态
 */
public class DebugUtils {

    /**
     * True for a debuggable build of the app. The app is reached through the current activity, so
     * with no activity open this is false.
     */
    public static boolean isDebug() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        return activity != null && PackageUtils.isAppDebuggable(activity);
    }
}
