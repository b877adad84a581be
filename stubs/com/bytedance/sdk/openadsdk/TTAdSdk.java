// Stand-in for the Pangle (CSJ) ad SDK (not served): init stores the config, start reports success
// on the main looper once init has been called (b = started, a = failed, the callers' names).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager adManager = new TTAdManager();

    public interface Callback {
        /** start failed */
        void a(int code, String message);

        /** started */
        void b();
    }

    public static void init(Context context, TTAdConfig adConfig) {
        // Only keeps the config and ignores the context, where the SDK sets itself up from both;
        // start then only checks that this was called.
        config = adConfig;
    }

    public static void start(final Callback callback) {
        final TTAdConfig current = config;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.a(4000, "TTAdSdk.init was not called");
                } else {
                    callback.b();
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
