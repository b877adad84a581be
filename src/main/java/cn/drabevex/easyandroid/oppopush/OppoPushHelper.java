/*
 * Registers the app with the Heytap push SDK on Oppo devices and keeps the registration id in the
 * brand_token preference. registerPush returns early unless the stored policy-agreement value is 1
 * and isOppoPushSupported holds. It then reads the decrypted app key and secret, initializes the
 * SDK, registers with a callback and asks for notification permission. The callback checks
 * agreement and support again before writing brand_token: a successful register stores the id, a
 * failed register or successful unregister clears it to an empty string, and the other callbacks
 * only log.
 */
package cn.drabevex.easyandroid.oppopush;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoPushHelper {

    public static boolean isOppoPushSupported() {
        // All three must hold: API level at least 25 (N_MR1), HeytapPushManager found by class
        // name at runtime, and DeviceUtils reporting an Oppo device.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && ClassChecker.isClassPresent("com.heytap.msp.push.HeytapPushManager") && DeviceUtils.isOppoDevice();
    }

    public static void registerPush(final Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return;
        }
        if (!isOppoPushSupported()) {
            return;
        }

        String app_key = LocalizedStrings.getDecryptedString(context, "push_oppo_appkey");
        String app_secret = LocalizedStrings.getDecryptedString(context, "push_oppo_appsecret");
        // If either key or secret is empty, nothing is registered and nothing is logged.
        if (!TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(app_secret)) {
            try {
                HeytapPushManager.init(context.getApplicationContext(), true);
                HeytapPushManager.register(context.getApplicationContext(), app_key, app_secret, new ICallBackResultService() {
                    @Override
                    public void onRegister(int code, String msg) {
                        // Code 0 counts as success, and msg then holds the registration id.
                        if (code == 0) {
                            // Agreement is checked again when the callback runs; without it the
                            // callback returns before storing or logging.
                            if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
                                return;
                            }
                            if (isOppoPushSupported()) {
                                PreferenceUtils.putString(context, "brand_token", msg);
                            }
                            AppLog.logDebug("Oppo push onRegister success, registerId:" + msg);
                        } else {
                            if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
                                return;
                            }
                            if (isOppoPushSupported()) {
                                PreferenceUtils.putString(context, "brand_token", "");
                            }
                            AppLog.logDebug("Oppo push onRegister fail, code=" + code + ",msg=" + msg);
                        }
                    }

                    @Override
                    public void onUnRegister(int code) {
                        if (code == 0) {
                            if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
                                return;
                            }
                            if (isOppoPushSupported()) {
                                PreferenceUtils.putString(context, "brand_token", "");
                            }
                            AppLog.logDebug("Oppo push onUnRegister success, code=" + code);
                        } else {
                            // A failed unregister only logs, leaving brand_token unchanged.
                            AppLog.logDebug("Oppo push onUnRegister fail, code=" + code);
                        }
                    }

                    @Override
                    public void onGetPushStatus(int code, int status) {
                        // Status callbacks only log; code and status both 0 is logged as success.
                        if (code == 0 && status == 0) {
                            AppLog.logDebug("Oppo push onGetPushStatus success, code=" + code + ",status=" + status);
                        } else {
                            AppLog.logDebug("Oppo push onGetPushStatus fail, code=" + code + ",status=" + status);
                        }
                    }

                    @Override
                    public void onGetNotificationStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            AppLog.logDebug("Oppo push onGetNotificationStatus success, code=" + code + ",status=" + status);
                        } else {
                            AppLog.logDebug("Oppo push onGetNotificationStatus fail, code=" + code + ",status=" + status);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        AppLog.logDebug("Oppo push onError, code=" + code);
                    }

                    @Override
                    public void onSetPushTime(int code, String msg) {
                        AppLog.logDebug("Oppo push onSetPushTime, code=" + code + ",result:" + msg);
                    }
                });
                // Being inside the try, the permission request is skipped when init or register
                // throws.
                HeytapPushManager.requestNotificationPermission();
            } catch (Exception e) {
                // Exceptions are only printed; nothing is stored or retried.
                e.printStackTrace();
            }
        }
    }

}
