package cn.drabevex.easyandroid.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * 检查应用是否可以安装未知应用
     */
    public static boolean canInstallUnknownApps(Context context) {
        // Before Android O there is no per-app install permission, so the result is true. From O
        // on, an app that does not declare REQUEST_INSTALL_PACKAGES also gets true. Only a
        // declared permission makes the user's grant decide the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasRequestInstallPermission = false;
            PackageInfo packageInfo = PackageUtils2.getPackageInfoWithFlags(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (packageInfo != null && packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (TextUtils.equals(permission, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                        hasRequestInstallPermission = true;
                        break;
                    }
                }
            }
            return !hasRequestInstallPermission || context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 判断App是否安装
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Only packages with a launch intent count as installed, so an installed app without a
        // launcher activity reports false.
        return context != null && !TextUtils.isEmpty(packageName) && PackageUtils2.getLaunchIntent(context, packageName) != null;
    }

    /**
     * 判断App是否是Debug版本
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isAppDebuggable(Context context) {
        return isPackageDebuggable(context, context.getPackageName());
    }

    /**
     * 判断App是否是Debug版本
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isPackageDebuggable(Context context, String packageName) {
        // Any lookup failure, including an unknown package name, yields false instead of throwing.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            /* ignore */
        }
        return false;
    }
}
