// Stand-in for Heytap (OPPO) push (com.heytap.msp, not served). No push channel is here: register
// reports a generated registration id, stored and kept, through the callback on the main thread.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static boolean debug;

    public static void init(Context context, boolean debugMode) {
        debug = debugMode;
    }

    /**
     * appKey and appSecret are ignored, and the id comes from a local random UUID, while Heytap
     * push gets its registration id from its server.
     */
    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String registerId = preferences.getString("register_id", "");
        if (registerId.isEmpty()) {
            registerId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("register_id", registerId).apply();
        }
        final String id = registerId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onRegister(0, id);
            }
        });
    }

    /** The system's notification permission dialog can't be shown by this stand-in: nothing to ask. */
    public static void requestNotificationPermission() {
    }
}
