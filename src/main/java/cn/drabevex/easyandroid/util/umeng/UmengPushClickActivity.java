/*
 * Handles the intent of a tapped push notification by reading the JSON string in its "body" extra
 * and routing on display_type and after_open. Notification messages open this app, a named
 * activity or a URL through EasyTypeAction, or hand their custom field to
 * UmengPushHelper.handleCustomMessage; custom-type messages always go to that handler. The
 * activity then finishes itself with a fade-out, whether or not any route matched.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.helper.json.JsonUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengNotifyClickActivity;

/**
 * @hide 友盟通知栏消息接收点击Activity
 * @description: 友盟的点击消息中转activity
 */
public class UmengPushClickActivity extends UmengNotifyClickActivity {
    public void onMessage(Intent intent) {
        // The superclass handling runs first, before any routing here.
        super.onMessage(intent);

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("body"))) {
            JsonObject push = JsonUtils.fromJson(intent.getStringExtra("body"), JsonObject.class);
            // Nothing is routed unless the payload has a display_type key and its body field is a
            // JSON object.
            if (JsonUtils.hasKey(push, "display_type") && JsonUtils.isObject(push, "body")) {
                JsonObject body = JsonUtils.getObject(push, "body");

                String bodyExtras = "";
                if (JsonUtils.hasKey(push, "extra")) {
                    // The extra object is read as string pairs and joined into a query-style
                    // string: {"a":"1","b":"2"} builds "&a=1&b=2", and substring(1) drops the
                    // leading & to give "a=1&b=2". Pair order follows the map's iteration order,
                    // not the JSON order.
                    ArrayMap<String, String> extras = new GsonBuilder()
                            .create().fromJson(JsonUtils.getObject(push, "extra"), TypeToken.getParameterized(ArrayMap.class, String.class, String.class).getType());
                    if (extras != null && extras.size() > 0) {
                        StringBuilder extraItems = new StringBuilder();
                        for (String key : extras.keySet()) {
                            extraItems.append("&").append(key).append("=").append(extras.get(key));
                        }
                        bodyExtras = extraItems.substring(1);
                    }
                }
                if (JsonUtils.getString(push, "display_type", "").equals("notification")) {
                    // The after_open checks are separate ifs; since the field holds a single
                    // value, at most one of them matches. go_activity and go_url also need their
                    // target key present, or nothing opens.
                    if (JsonUtils.getString(body, "after_open", "").equals("go_app")) {
                        EasyTypeAction.startTypeAction(this, "", "app", getPackageName());
                    }
                    if (JsonUtils.getString(body, "after_open", "").equals("go_activity")
                            && JsonUtils.hasKey(body, "activity")) {
                        EasyTypeAction.startTypeActionWithArgs(this, "", "class", JsonUtils.getString(body, "activity", ""), bodyExtras);
                    }
                    if (JsonUtils.getString(body, "after_open", "").equals("go_url")
                            && JsonUtils.hasKey(body, "url")) {
                        EasyTypeAction.startTypeActionWithArgs(this, "", "url", JsonUtils.getString(body, "url", ""), bodyExtras);
                    }
                    if (JsonUtils.getString(body, "after_open", "").equals("go_custom")) {
                        UmengPushHelper.handleCustomMessage(this, JsonUtils.getString(body, "custom", ""));
                    }
                }
                if (JsonUtils.getString(push, "display_type", "").equals("custom")) {
                    UmengPushHelper.handleCustomMessage(this, JsonUtils.getString(body, "custom", ""));
                }
            }
        }
        //关闭中转页面，并使用淡出动画
        this.finish();
        // Reached on every path, including a missing, unparsable-into-route or unmatched body, so
        // this hop activity never stays open after handling.
        this.overridePendingTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
