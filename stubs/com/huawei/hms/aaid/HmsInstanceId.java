// Stand-in for HMS push (com.huawei.hms.aaid, not served). No HMS Core is here: the push token is
// generated on the first request, stored and kept.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Declares and throws no exception and never blocks, while the HMS getToken can throw
     * ApiException and must run off the main thread.
     */
    public String getToken(String appId, String scope) {
        String key = "token_" + appId + "_" + scope;
        String token = preferences.getString(key, "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
