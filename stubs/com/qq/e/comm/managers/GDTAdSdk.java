// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): initWithoutStart records the app
// id, start reports success on the main looper once it is set (b = started, a = failed).
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        /** start failed */
        void a(Exception e);

        /** started */
        void b();
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(final OnStartListener listener) {
        final String id = appId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    listener.a(new IllegalStateException("GDTAdSdk.initWithoutStart was not called with an app id"));
                } else {
                    listener.b();
                }
            }
        });
    }
}
