/*
 * Reads device identifiers and judges whether the app runs on an emulator, with every identifier
 * and emulator check gated on PolicyAgreementUtils.getPolicyAgreementAllowVercode returning 1.
 * Without it, the identifier methods return "" and isEmulator returns false. The Android ID and
 * subscriber ID are kept in static fields after a non-empty read. getDeviceId2 falls back to
 * getAndroidId, and isEmulator calls getDeviceId2 as one of its signals. The brand helpers compare
 * Build.BRAND case-insensitively against two names each.
 */
package cn.drabevex.easyandroid.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

import cn.drabevex.easyandroid.easypermission.PermissionHelper;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtils {


    // Process-wide cache; an empty value is not treated as cached, so a failed or empty read is
    // retried on the next call.
    private static String androidIdCache;

    public static String getAndroidId(Context context) {
        // The agreement is checked before the cache, so a cached ID is withheld whenever the
        // agreement value is not 1.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return "";
        }
        if (!TextUtils.isEmpty(androidIdCache)) {
            return androidIdCache;
        }
        try {
            androidIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A failure stores "", which the isEmpty test above treats as not yet cached.
            androidIdCache = "";
        }
        return androidIdCache;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        try {
            Class<?> sysclass = Class.forName("android.os.SystemProperties");
            Method method = sysclass.getMethod("get", String.class);
            Object object = method.invoke(null, key);
            if (object != null) {
                return (String) object;
            }
        } catch (Exception e) {
            /* ignore */
        }
        return "";
    }

    // Cached like androidIdCache; it stays null when READ_PHONE_STATE is not granted, so
    // getSubscriberId2 can return null.
    private static String subscriberIdCache;

    // Unlike the Android ID, the device ID is recomputed on every call.
    public static String getDeviceId2(Context context) {
        if (context == null) {
            return "";
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return "";
        }
        String deviceId = "";
        try {
            String PRODUCT = android.os.Build.PRODUCT;
            String MODEL = android.os.Build.MODEL;
            String BRAND = android.os.Build.BRAND;
            // 疑似模拟器时先置为全零，有权限时仍以真实设备号为准
            if (PRODUCT.toLowerCase(Locale.getDefault()).contains("sdk") || MODEL.toLowerCase(Locale.getDefault()).contains("sdk") || BRAND.toLowerCase(Locale.getDefault()).contains("sdk")) {
                deviceId = "000000000000000";
            }
            if (PRODUCT.toLowerCase(Locale.getDefault()).contains("generic") || MODEL.toLowerCase(Locale.getDefault()).contains("generic") || BRAND.toLowerCase(Locale.getDefault()).contains("generic")) {
                deviceId = "000000000000000";
            }
            if (PRODUCT.toLowerCase(Locale.getDefault()).contains("android") || MODEL.toLowerCase(Locale.getDefault()).contains("android") || BRAND.toLowerCase(Locale.getDefault()).contains("android")) {
                deviceId = "000000000000000";
            }
            // With READ_PHONE_STATE granted, the telephony device ID replaces any placeholder set
            // above; if the call throws, the catch keeps whatever value was already assigned.
            if (PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            /* ignore */
        }
        // A null or empty result, such as a real device without the permission, falls back to the
        // Android ID, which may itself be "".
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
        }
        return deviceId;
    }

    public static String getSubscriberId2(Context context) {
        if (context == null) {
            return "";
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return "";
        }
        // Checked after the agreement test, so a cached value is returned only while the agreement
        // value is 1.
        if (!TextUtils.isEmpty(subscriberIdCache)) {
            return subscriberIdCache;
        }
        try {
            if (PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberIdCache = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            subscriberIdCache = "";
        }
        return subscriberIdCache;
    }

    public static boolean isEmulator(final Context context) {
        if (context == null) {
            return false;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return false;
        }
        // This dial intent is only resolved, never started; a device with no activity for a tel:
        // view counts as an emulator sign.
        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("tel:123456"));
        localIntent.setAction(Intent.ACTION_VIEW);
        // 依次通过构建信息、拨号能力、运营商名称、设备号和IP判断是否为模拟器
        boolean generic = android.os.Build.FINGERPRINT.startsWith("generic");
        generic = generic || android.os.Build.FINGERPRINT.toLowerCase().contains("vbox");
        generic = generic || android.os.Build.FINGERPRINT.toLowerCase().contains("test-keys");
        generic = generic || android.os.Build.MODEL.contains("google_sdk");
        generic = generic || android.os.Build.MODEL.contains("Emulator");
        generic = generic || android.os.Build.SERIAL.equalsIgnoreCase("unknown");
        generic = generic || android.os.Build.SERIAL.equalsIgnoreCase("android");
        generic = generic || android.os.Build.MODEL.contains("Android SDK built for x86");
        generic = generic || android.os.Build.MANUFACTURER.contains("Genymotion");
        generic = generic || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"));
        generic = generic || "google_sdk".equals(android.os.Build.PRODUCT);

        boolean canCall = localIntent.resolveActivity(context.getPackageManager()) != null;
        // there is true when any Build check matched or nothing can handle the dial intent.
        boolean there = generic || !canCall;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the answer rests only on the Build checks and dial
        // capability.
        if (telephonyManager == null) {
            return there;
        }

        String operatorName = telephonyManager.getNetworkOperatorName();
        there = there || "android".equalsIgnoreCase(operatorName);
        // The device ID and IP checks run only when no earlier sign was found. An empty ID counts
        // as an emulator, so a real phone without the permission and with an empty Android ID is
        // reported as one.
        if (!there) {
            String deviceId = getDeviceId2(context);
            there = TextUtils.isEmpty(deviceId);
            // Matches the placeholder getDeviceId2 assigns when PRODUCT, MODEL or BRAND contain
            // "sdk", "generic" or "android".
            there = there || "000000000000000".equals(deviceId);
            if (!there) {
                // The standard emulator guest address "10.0.2.15" counts as a sign of an emulator.
                String ip = NetworkUtils.getIpAddress();
                there = "10.0.2.15".equals(ip);
            }
        }
        return there;
    }

    // Each brand helper matches two brand names, ignoring case, and needs no Context or agreement.
    public static boolean isHuaweiDevice() {
        return Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HONOR");
    }

    public static boolean isXiaomiDevice() {
        return Build.BRAND.equalsIgnoreCase("XIAOMI") || Build.BRAND.equalsIgnoreCase("REDMI");
    }

    public static boolean isOppoDevice() {
        return Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("ONEPLUS");
    }

    public static boolean isVivoDevice() {
        return Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("REALME");
    }
}
