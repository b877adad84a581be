package cn.drabevex.easyandroid.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.ActivityTracker;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

/**
 * Routes push tags to the app server instead of the push SDK, so the server keeps each device's
 * tags. Used when the "push_tag_routing_enable" string is "1".
 */
public class PushTagRouter {

    /**
     * The setting is read through the current activity, so with no activity open routing is off.
     */
    public static boolean isTagRoutingEnabled() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        return activity != null && TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "push_tag_routing_enable"), "1");
    }

    public static void subscribeTags(Context context, String tag, Consumer<Response2> callback) {
        send(context, "/api/push/subscribeTopicTags", tag, callback);
    }

    public static void unsubscribeTags(Context context, String tag, Consumer<Response2> callback) {
        send(context, "/api/push/unsubscribeTopicTags", tag, callback);
    }

    /**
     * The request carries the device and brand tokens and the brand, like the server's other tag
     * requests. Errors reach the callback as code -1 with the exception message; the callback may
     * be null.
     */
    private static void send(Context context, String url, String tag, final Consumer<Response2> callback) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("deviceToken", UmengPushHelper.getDeviceToken(context));
        params.put("brandToken", PreferenceUtils.getString2(context, "brand_token", ""));
        params.put("brand", Build.BRAND.toUpperCase(Locale.US));
        params.put("topic", tag);
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(context).url(url)).params(params)).observeToEasyBase().subscribe(new Consumer<Response2>() {
            @Override
            public void accept(Response2 response) throws Throwable {
                if (callback != null) {
                    callback.accept(response);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (callback != null) {
                    callback.accept(new Response2(-1, throwable.getMessage()));
                }
            }
        });
    }
}
