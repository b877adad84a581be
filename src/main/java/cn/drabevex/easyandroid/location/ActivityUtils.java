/*
 * Checks whether an activity can be launched, by building an explicit Intent and asking the
 * PackageManager to resolve it, and whether an Activity instance is already gone. isActivityExist
 * passes the class name through EasyTypeAction.getLocalizedString before resolving.
 */
package cn.drabevex.easyandroid.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.drabevex.easyandroid.EasyTypeAction;

public class ActivityUtils {

    public static boolean isActivityExist(Context context, String pkg, String cls) {
        // The class name given is not used directly; the resolved Intent targets the string
        // returned by getLocalizedString.
        Intent intent = new Intent().setClassName(pkg, EasyTypeAction.getLocalizedString(context, cls));
        return isIntentResolvable(context, intent);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // A null resolution means no activity matches with MATCH_DEFAULT_ONLY, which yields false.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * 判断Activity是否Destroy
     *
     * @return activity为空、正在结束或已销毁时返回true
     */
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
