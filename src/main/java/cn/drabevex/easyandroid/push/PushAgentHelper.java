/*
 * Registers with HMS push and saves the token to preferences. register() checks, in order, policy
 * consent, SDK presence with a Huawei or Honor device, and a configured app id, and only after all
 * three pass does it touch the SDK. The token request is a one-shot Observable whose Disposable is
 * thrown away, which is why the CheckResult lint warning is suppressed. Success and failure are
 * only logged.
 */
package cn.drabevex.easyandroid.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;

import com.huawei.hms.aaid.HmsInstanceId;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Entry point for Huawei (HMS) push, registered beside Umeng push the way OppoPushHelper registers
 * OPPO push. The push SDK is optional at runtime, so every SDK call sits behind
 * isHuaweiPushSupported().
 */
@SuppressLint("CheckResult")
public class PushAgentHelper {

    /**
     * True only when the HmsInstanceId class is on the classpath and on a Huawei or Honor device.
     */
    public static boolean isHuaweiPushSupported() {
        // The class is looked up by name, so HmsInstanceId is never loaded when the SDK is
        // missing; && means isHuaweiDevice runs only when the class is present.
        return ClassChecker.isClassPresent("com.huawei.hms.aaid.HmsInstanceId") && DeviceUtils.isHuaweiDevice();
    }

    /**
     * Does nothing unless the user has accepted the policy (value 1) and the SDK is usable. The
     * token is stored as brand_token, the same key OPPO push uses, so the server requests carry it.
     */
    public static void register(final Context context) {
        // Any value other than 1 returns before any SDK call.
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            return;
        }
        if (!isHuaweiPushSupported()) {
            return;
        }
        // Registration is skipped silently when no app id is configured.
        final String app_id = LocalizedStrings.getLocalizedString(context, "push_huawei_appid");
        if (TextUtils.isEmpty(app_id)) {
            return;
        }
        // getToken blocks, so it runs on the io scheduler; the result is stored on the main thread.
        Observable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Throwable {
                        // The application context is passed so the background task holds no
                        // Activity. An exception thrown by getToken goes to the error consumer
                        // below.
                        return HmsInstanceId.getInstance(context.getApplicationContext()).getToken(app_id, "HCM");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Throwable {
                        // The policy check runs again, since consent may have been withdrawn while
                        // the token was requested.
                        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
                            return;
                        }
                        // An empty or null token leaves any earlier brand_token in place.
                        if (!TextUtils.isEmpty(token)) {
                            PreferenceUtils.putString(context, "brand_token", token);
                        }
                        AppLog.logDebug("Huawei push getToken success, token:" + token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // There is no retry; only a later register() call tries again.
                        AppLog.logDebug("Huawei push getToken fail, " + throwable.getMessage());
                    }
                });
    }
}
