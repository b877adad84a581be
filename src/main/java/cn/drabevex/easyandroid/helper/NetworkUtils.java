/*
 * Answers questions about the current connection (its type, whether it is connected, mobile, Wi-Fi
 * or roaming, whether a proxy is set, and the local IPv4 address) through ConnectivityManager,
 * TelephonyManager and system properties. Almost every method first reads PolicyAgreementUtils
 * and, unless the stored agreement value is exactly 1, returns a fixed answer without querying any
 * system service: true for the connected checks, NETWORK_WIFI for the type, and false or null
 * elsewhere. The check* methods share getActiveNetworkInfo2 and can show a no-network dialog.
 * getIpAddress alone ignores the agreement value.
 */
package cn.drabevex.easyandroid.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;

/**
 * NetworkUtils
 * <p>
 * 配置AndroidManifest.xml
 * <p>
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 *
 */
public class NetworkUtils {
    /**
     * 没有网络
     */
    public static final int NETWORK_NONE = 0;
    /**
     * 代理网络
     */
    public static final int NETWORK_PROXY = 1;
    /**
     * 2G网络
     */
    public static final int NETWORK_2G = 2;
    /**
     * 3G和3G以上网络, 或统称为快速网络
     */
    public static final int NETWORK_3G = 3;
    /**
     * wifi网络
     */
    public static final int NETWORK_WIFI = 4;

    /**
     * 获取当前网络类型：wifi网络，代理网络，2g网络，3g网络，无网络
     * 未同意“用户同意协议”时直接返回wifi网络
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return NetworkUtils.NETWORK_NONE;
        }
        // Without agreement value 1 this reports NETWORK_WIFI without touching
        // ConnectivityManager.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return NETWORK_WIFI;
        }
        int netType = NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A missing active network and one that is not connected both count as no network.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkUtils.NETWORK_NONE;
        }
        String networkType = networkInfo.getTypeName();
        // Classification goes by type name first. A WIFI name whose numeric type is not TYPE_WIFI
        // leaves netType at NETWORK_NONE, and any name other than WIFI or MOBILE, such as
        // ethernet, is also NETWORK_NONE.
        if (networkType.equalsIgnoreCase("WIFI")) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkUtils.NETWORK_WIFI;
            }
        } else if (networkType.equalsIgnoreCase("MOBILE")) {
            String proxyHost = Proxy.getDefaultHost();
            // On mobile, a non-empty default proxy host takes priority over the speed check.
            // Example: with no proxy host, READ_PHONE_STATE granted and an LTE network, the result
            // is NETWORK_3G; without the permission it is NETWORK_2G, because is3GNetwork returns
            // false.
            netType = TextUtils.isEmpty(proxyHost) ? (is3GNetwork(context) ? NetworkUtils.NETWORK_3G : NetworkUtils.NETWORK_2G) : NetworkUtils.NETWORK_PROXY;
        } else {
            netType = NetworkUtils.NETWORK_NONE;
        }
        return netType;
    }

    /**
     * 获取活动网络连接信息
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        // Returns null here, just as for no connection, so callers cannot tell a missing agreement
        // from a missing network.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        // Passing showTips as false means this path never shows a dialog.
        return checkNetworkConnected(context, false);
    }

    /**
     * Connected means the active network reports isConnected, and a null context gives false. When
     * the check fails and showTips is true, a notice dialog appears only if context is an
     * EasyActivity, because showDialog takes that type. The result is returned either way.
     */
    public static boolean checkNetworkConnected(Context context, boolean showTips) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        boolean isNetworkConnected = false;
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo2(context);
            if (networkInfo != null) {
                isNetworkConnected = networkInfo.isConnected();
            }
        }
        if (!isNetworkConnected && showTips && context instanceof EasyActivity) {
            EasyAlertDialogFragment.newInstance()//
                    .setTitleId(R.string.dialog_notice)//
                    .setContentId(R.string.tips_no_network)//
                    .setPositiveTextId(android.R.string.ok, null)//
                    .showDialog(((EasyActivity) context));
        }
        return isNetworkConnected;
    }

    /**
     * 判断是否是3G网络
     */
    @SuppressLint({"MissingPermission", "SwitchIntDef"})
    private static boolean is3GNetwork(Context context) {
        if (context == null) {
            return false;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the telephony network type needs READ_PHONE_STATE. Without it the answer is
        // false, which getNetworkType turns into NETWORK_2G.
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        // UMTS, the HSPA family, EVDO and eHRPD, up to LTE and NR, count as true, so NETWORK_3G
        // means 3G or faster. GPRS, EDGE, unknown and any other unlisted type fall through to
        // false.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断是否是移动网络连接
     */
    public static boolean isMobileConnected(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        return checkMobileConnected(context, false);
    }

    /**
     * Follows the same flow as checkNetworkConnected, but returns true only when the active
     * network is connected and of TYPE_MOBILE. A connected Wi-Fi network therefore yields false
     * and, with showTips, the same no-network dialog.
     */
    public static boolean checkMobileConnected(Context context, boolean showTips) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        boolean isMobileConnected = false;
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo2(context);
            if (networkInfo != null) {
                if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConnected = true;
                }
            }
        }
        if (!isMobileConnected && showTips && context instanceof EasyActivity) {
            EasyAlertDialogFragment.newInstance()//
                    .setTitleId(R.string.dialog_notice)//
                    .setContentId(R.string.tips_no_network)//
                    .setPositiveTextId(android.R.string.ok, null)//
                    .showDialog(((EasyActivity) context));
        }
        return isMobileConnected;
    }

    /**
     * 判断网络是否漫游
     */
    public static boolean isNetworkRoaming(Context context) {
        if (context == null) {
            return false;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only the type of the active network is checked here, not its connected state. The
        // telephony manager then decides whether that mobile network is roaming.
        boolean isMobileNetwork = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return isMobileNetwork && telephonyManager.isNetworkRoaming();
    }

    /**
     * 判断是否是wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        return checkWifiConnected(context, false);
    }

    /**
     * 判断是否是wifi连接
     */
    public static boolean checkWifiConnected(Context context, boolean showTips) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return true;
        }
        boolean isWifiConnected = false;
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo2(context);
            if (networkInfo != null) {
                // Requires both a connected state and TYPE_WIFI, so a mobile connection counts as
                // false here.
                if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnected = true;
                }
            }
        }
        if (!isWifiConnected && showTips && context instanceof EasyActivity) {
            EasyAlertDialogFragment.newInstance()//
                    .setTitleId(R.string.dialog_notice)//
                    .setContentResId(R.string.tips_no_network)//
                    .setPositiveTextId(android.R.string.ok, null)//
                    .showDialog(((EasyActivity) context));
        }
        return isWifiConnected;
    }

    public static boolean isProxyEnabled(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return false;
        }
        // Reads the JVM-wide http.proxyHost and http.proxyPort properties rather than the
        // connection's settings. A missing port is treated as -1, so both values must be present;
        // for example, a host with no port gives false.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPortStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");
        return !TextUtils.isEmpty(proxyHost) && proxyPort != -1;
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, in dotted form, or ""
     * when there is none.
     */
    public static String getIpAddress() {
        try {
            // Walks every interface and address in enumeration order and returns the first
            // non-loopback IPv4 address, skipping IPv6 ones. Any exception during enumeration ends
            // the search with the empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
