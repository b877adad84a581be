/*
 * Reads the tag-routing switch through the current activity and sends subscribe or unsubscribe
 * requests through PushApi.requestTopic. The two request methods differ only in the endpoint path;
 * the tag and the callback, which receives a Response2, are passed straight through.
 */
package cn.drabevex.easyandroid.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.ActivityTracker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.result.Response2;

import io.reactivex.rxjava3.functions.Consumer;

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
        // The match is exact: any other value, such as "true" or " 1", leaves routing off.
        return activity != null && TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "push_tag_routing_enable"), "1");
    }

    public static void subscribeTags(Context context, String tag, Consumer<Response2> callback) {
        PushApi.requestTopic(context, "/api/push/subscribeTopicTags", tag, callback);
    }

    public static void unsubscribeTags(Context context, String tag, Consumer<Response2> callback) {
        PushApi.requestTopic(context, "/api/push/unsubscribeTopicTags", tag, callback);
    }
}
