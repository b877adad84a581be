// Stand-in for Umeng share (com.umeng.socialize, not served). No platform SDK is here to log in
// with, so a user info request reports start, then cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** Umeng common takes a push or share SDK without this field for one too old for it (older than push 6.2.0, share 7.1.0). */
    public static boolean isZyb;

    /** The action code the SDK reports for a user info (profile) request. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The config is kept but never read here, whereas Umeng uses it, for example
     * needAuthOnGetUserInfo to force a fresh login for user info.
     */
    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            }
        });
    }

    /** No platform screen is ever opened, so no result belongs here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the pending cancel reports, as the SDK drops its listeners. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
