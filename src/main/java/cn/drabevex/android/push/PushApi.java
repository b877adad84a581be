/*
 * Wraps push-related server calls: sending a push, and subscribing or unsubscribing the device to
 * a topic. Topic calls go first to UmengPushHelper, and requestTopic runs only when it returns
 * false. requestTopic posts the device token, the stored brand token, the device brand and the
 * topic to the app's server. It hands the callback, when one is given, a single Response2 per
 * request, with errors turned into code -1.
 */
package cn.drabevex.android.push;

import android.content.Context;
import android.os.Build;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class PushApi {
    /**
     * Returns the request without sending it; the caller subscribes to run it, and each argument
     * is posted under its own parameter name.
     */
    public static EasyHttpPost pushSend(Context context, String title, String text, String uid, String alias_type, String after_open, String custom, String start_time) {
        final ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("title", title);
        params.put("text", text);
        params.put("uid", uid);
        params.put("alias_type", alias_type);
        params.put("after_open", after_open);
        params.put("custom", custom);
        params.put("start_time", start_time);
        return EasyHttp.post(context).url("/api/push/pushSend").params(params);
    }

    public static void subscribeTopic(Context context, final String topic, final Consumer<Response2> callback) {
        // A true result means the helper handled the topic itself (it is also given the callback),
        // so no server request is made.
        if (UmengPushHelper.subscribeTags(context, topic, callback)) {
            return;
        }
        requestTopic(context, "/api/push/subscribeTopicTags", topic, callback);
    }

    public static void unsubscribeTopic(Context context, final String topic, final Consumer<Response2> callback) {
        if (UmengPushHelper.unsubscribeTags(context, topic, callback)) {
            return;
        }
        requestTopic(context, "/api/push/unsubscribeTopicTags", topic, callback);
    }

    /** Sends the topic request to the app's server; also used by the push tag router. */
    public static void requestTopic(Context context, String url, final String topic, final Consumer<Response2> callback) {
        final ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("deviceToken", UmengPushHelper.getDeviceToken(context));
        // Empty when no brand token has been stored yet.
        params.put("brandToken", PreferenceUtils.getString(context, "brand_token", ""));
        // Locale.US keeps the upper-casing independent of the device language; under a Turkish
        // locale, for example, i would otherwise become a dotted capital I.
        params.put("brand", Build.BRAND.toUpperCase(Locale.US));
        params.put("topic", topic);
        EasyHttp.post(context).url(url).params(params).observeToEasyBase().subscribe(new Consumer<Response2>() {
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
                    // Failures reach the same callback as a Response2 with code -1 and the
                    // exception message, so callers handle a single type.
                    callback.accept(new Response2(-1, throwable.getMessage()));
                }
            }
        });
    }
}
