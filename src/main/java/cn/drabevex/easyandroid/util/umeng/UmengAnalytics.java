/*
 * Sends analytics through the Umeng SDK (UMConfigure for setup, MobclickAgent for events, pages,
 * sign-in and errors) and, in debug builds, mirrors events to Huawei HiAnalytics. Nearly every
 * method first checks that getPolicyAgreementAllowVercode returns 1 and that MobclickAgent is on
 * the classpath, and returns silently otherwise, so nothing is reported before the policy is
 * accepted or when the SDK is absent. init must run before events are expected to be recorded.
 * Event calls layer on each other: onEventWithTag builds a Bundle for onEventWithBundle, which
 * falls back to onEvent2 when no usable parameters remain.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.platform.DebugUtils;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @hide 集成友盟统计
 * @description: 友盟统计接口
 */
public class UmengAnalytics {
    /**
     * @hide 友盟统计集成
     */
    public static void init(final Context context) {
        // Only the value 1 lets setup continue; the same gate opens every method here except
        // isUmengAvailable and preInit.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        // SDK logging turns on only when the stored umeng_debug preference is exactly "1"; a
        // missing key falls back to "0" and leaves it off.
        UMConfigure.setLogEnabled(TextUtils.equals(PreferenceUtils.getString(context, "umeng_debug", "0"), "1"));

        UMConfigure.setProcessEvent(true);
        // App key, channel and message secret are all read from the manifest meta-data, so
        // changing them means editing the manifest entries of these names.
        String APPKEY = PackageUtils.getMetaDataValue(context, "UMENG_APPKEY");
        String CHANNEL = PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL");
        String MESSAGESECRET = PackageUtils.getMetaDataValue(context, "UMENG_MESSAGE_SECRET");

        // preInit runs right before init with the same key and channel; the standalone preInit
        // method below repeats only this step and skips the policy gate.
        UMConfigure.preInit(context, APPKEY, CHANNEL);

        UMConfigure.init(context, APPKEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGESECRET);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The channel is read again and compared ignoring case, so "Google" or "GOOGLE" also turn
        // the device check off.
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"))) {
            MobclickAgent.setCheckDevice(false);
        }

        // HiAnalytics logging needs both a debug build and the umeng_debug flag set to "1"; with
        // either missing it stays off.
        if (DebugUtils.isDebug() && TextUtils.equals(PreferenceUtils.getString(context, "umeng_debug", "0"), "1")) {
            HiAnalyticsTools.enableLog();
        }
    }

    /**
     * @hide MobclickAgent是否可用
     */
    public static boolean isUmengAvailable() {
        // Checking by class name keeps any call into MobclickAgent from being made when that class
        // is not on the classpath.
        return ClassChecker.isClassPresent("com.umeng.analytics.MobclickAgent");
    }

    /**
     * @param context context
     * @param id      事件id
     * @hide 友盟统计事件
     */
    public static void onEvent2(Context context, String id) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        // The id is upper-cased with a fixed locale, so "login_ok" is reported as "LOGIN_OK"
        // regardless of the device language; the same upper-cased id goes to HiAnalytics, with no
        // parameters, only in debug builds.
        MobclickAgent.onEvent(context, id.toUpperCase(Locale.CHINA));
        if (DebugUtils.isDebug()) {
            HiAnalytics.getInstance(context).onEvent(id.toUpperCase(Locale.CHINA), null);
        }
    }

    /**
     * @hide 友盟统计事件
     */
    public static void onEventWithBundle(Context context, String id, Bundle params) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        // Null values are dropped: a Bundle {a="x", b=null} becomes the map {a="x"} for
        // MobclickAgent, while HiAnalytics still receives the untouched Bundle. A null Bundle, or
        // one whose values are all null, falls through to the plain event below.
        if (params != null) {
            Map<String, Object> result = new HashMap<>();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (params.get(key) == null) continue;
                result.put(key, params.get(key));
            }
            if (!result.isEmpty()) {
                MobclickAgent.onEventObject(context, id.toUpperCase(Locale.CHINA), result);
                if (DebugUtils.isDebug()) {
                    HiAnalytics.getInstance(context).onEvent(id.toUpperCase(Locale.CHINA), params);
                }
                return;
            }
        }

        onEvent2(context, id.toUpperCase(Locale.CHINA));
    }

    /**
     * @hide 友盟统计事件
     */
    public static void onEventWithTag(Context context, String id, String tag) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        Bundle params = new Bundle();
        params.putString("event_tag", tag);

        // A null tag leaves only a null value under event_tag, which onEventWithBundle drops, so
        // the event is then sent with no parameters.
        onEventWithBundle(context, id.toUpperCase(Locale.CHINA), params);
    }

    /**
     * 手动页面统计
     *
     * @hide 手动埋点页面结束
     */
    public static void onPageEnd(Context context, String label) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.onPageEnd(label);
    }

    /**
     * @hide 手动埋点页面开始
     */
    public static void onPageStart(Context context, String label) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.onPageStart(label);
    }

    /**
     * @hide 用户登录统计
     */
    public static void onProfileSignIn(Context context, String userId) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * @hide 带账号来源的用户登录统计
     */
    public static void onProfileSignInWithProvider(Context context, String provider, String userId) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.onProfileSignIn(provider, userId);
    }

    /**
     * @hide 用户退出登录统计
     */
    public static void onProfileSignOff(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.onProfileSignOff();
    }

    /**
     * @hide 预初始化
     */
    public static void preInit(Context context) {
        if (!isUmengAvailable()) return;

        UMConfigure.preInit(context, PackageUtils.getMetaDataValue(context, "UMENG_APPKEY"), PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    /**
     * @hide 上报错误信息
     */
    public static void reportErrorMessage(Context context, String msg) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.reportError(context, msg);
    }

    /**
     * @hide 上报错误信息
     */
    public static void reportException(Context context, Throwable throwable) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) return;
        if (!isUmengAvailable()) return;

        MobclickAgent.reportError(context, throwable);
    }
}
