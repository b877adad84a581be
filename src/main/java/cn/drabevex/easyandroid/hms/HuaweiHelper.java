/*
 * Gate and factory for Huawei ID sign-in. isAvailable decides whether the optional HMS account SDK
 * can be used on this device, and getAuthService builds the sign-in service for an activity. Call
 * them in that order, because getAuthService touches the SDK classes directly.
 */
package cn.drabevex.easyandroid.hms;

import android.app.Activity;

import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.location.DeviceUtils;

import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Huawei ID (HMS account) sign-in. The SDK is optional at runtime, so callers check isAvailable()
 * before touching getAuthService().
 */
public class HuaweiHelper {

    /**
     * True only when the HuaweiIdAuthManager class is on the classpath and on a Huawei or Honor
     * device.
     */
    public static boolean isAvailable() {
        // The class is checked by name, so this method loads no SDK class itself; && skips the
        // device check when the class is absent.
        return ClassChecker.isClassPresent("com.huawei.hms.support.hwid.HuaweiIdAuthManager") && DeviceUtils.isHuaweiDevice();
    }

    /**
     * The sign-in asks for the default profile (open id, union id, name, avatar) plus an access
     * token, which the login sends to the server.
     */
    public static HuaweiIdAuthService getAuthService(Activity activity) {
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAccessToken().createParams();
        // The service is bound to the given activity, which hosts the sign-in flow.
        return HuaweiIdAuthManager.getService(activity, authParams);
    }
}
