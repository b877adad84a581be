package cn.drabevex.easyandroid.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 提供包管理信息
 */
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
            PackageInfo packageInfo = PackageUtils.getPackageInfoWithFlags(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);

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
        return context != null && !TextUtils.isEmpty(packageName) && PackageUtils.getLaunchIntent(context, packageName) != null;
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

    /**
     * 获取活动信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @return 返回查询的activity信息
     */
    public static ActivityInfo getActivityInfo(Context context, String className) {
        // GET_CONFIGURATIONS is the default flag for all the single-argument lookups below.
        return getActivityInfoWithFlags(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取活动类信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @param flags     旗帜
     * @return 返回查询的activity信息
     */
    public static ActivityInfo getActivityInfoWithFlags(Context context, String className, int flags) {
        try {
            // ComponentName(context, className) resolves inside this app's own package, so only
            // components of this app can be found.
            return context.getPackageManager().getActivityInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // null when the component is not declared.
        return null;
    }

    /**
     * 获取应用程序信息
     *
     * @param context 上下文
     * @return 返回查询的应用信息
     */
    public static ApplicationInfo getAppInfo(Context context) {
        return getApplicationInfo(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取应用程序信息
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @param flags       旗帜
     * @return 返回查询的应用信息
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 获取启动信息
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 返回查询的启动信息
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        // The platform returns null when the package is not installed or has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * 获取元数据
     *
     * @param context 上下文
     * @return 返回查询的资料
     */
    public static Bundle getMetaData(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context, context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo != null) {
            // This can still be null when the app declares no meta-data; the empty Bundle only
            // covers a missing ApplicationInfo.
            return appInfo.metaData;
        }
        return new Bundle();
    }

    /**
     * 获取当前程序的元数据值
     *
     * @param context 上下文
     * @return 返回查询的资料
     */
    public static String getMetaDataValue(Context context, String key) {
        Bundle bundle = getMetaData(context);
        if (bundle != null && bundle.containsKey(key)) {
            // Any value type is turned into text by concatenation, e.g. integer 123 becomes "123".
            // A missing key gives "".
            return "" + bundle.get(key);
        }
        return "";
    }

    /**
     * 获取包信息
     *
     * @param context 上下文
     * @return 返回查询的包信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfoWithFlags(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取包信息
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @param flags       旗帜
     * @return 返回查询的包信息
     */
    public static PackageInfo getPackageInfoWithFlags(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 获取广播信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @return 返回查询的广播接收器信息
     */
    public static ActivityInfo getReceiverInfo(Context context, String className) {
        return getReceiverInfoWithFlags(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取广播信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @param flags     旗帜
     * @return 返回查询的广播接收器信息
     */
    public static ActivityInfo getReceiverInfoWithFlags(Context context, String className, int flags) {
        try {
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 获取服务信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @return 返回查询的服务信息
     */
    public static ServiceInfo getServiceInfo(Context context, String className) {
        return getServiceInfoWithFlags(context, className, PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取服务信息
     *
     * @param context   上下文
     * @param className 组件名称
     * @param flags     旗帜
     * @return 返回查询的服务信息
     */
    public static ServiceInfo getServiceInfoWithFlags(Context context, String className, int flags) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, className), flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 获取程序版本代码
     *
     * @param context 上下文
     * @return 返回查询的版本号
     */
    public static long getVersionCode(Context context) {
        return getVersionCodeWithFlags(context, context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    }

    /**
     * 获取程序版本代码
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @param flags       旗帜
     * @return 返回查询的版本号
     */
    public static long getVersionCodeWithFlags(Context context, String packageName, int flags) {
        PackageInfo packageInfo = getPackageInfoWithFlags(context, packageName, flags);
        if (packageInfo != null) {
            // API 28 added getLongVersionCode, which also carries versionCodeMajor in the high 32
            // bits; older releases only have the int versionCode.
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        }
        // 0 when the package is not found.
        return 0;
    }

    /**
     * 判断当前程序是否声明了全部给定权限
     *
     * @param context     上下文
     * @param permission  权限，可多个
     * @return 是否全部声明
     */
    public static boolean hasPermissions(Context context, String... permission) {
        try {
            // Reads the permissions requested in the manifest, not runtime grants.
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> arrayList = Arrays.asList(p.requestedPermissions == null ? new String[0] : p.requestedPermissions);
            // Passing no permissions returns false, not true.
            if (arrayList.size() > 0 && permission.length > 0) {
                for (String perm : permission) {
                    if (!arrayList.contains(perm)) {
                        // Every given permission must be declared; one missing one gives false.
                        return false;
                    }
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
