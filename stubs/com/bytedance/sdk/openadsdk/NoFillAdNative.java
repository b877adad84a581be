// Stand-in for the Pangle (CSJ) ad SDK (not served): the loader behind TTAdNative. No ad is served
// here, so every request answers "no fill" (code 20001) on the main looper, as the SDK calls back
// asynchronously.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

class NoFillAdNative implements TTAdNative {
    static final int NO_FILL = 20001;
    static final String NO_FILL_MSG = "no ad fill";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(NO_FILL, NO_FILL_MSG);
            }
        });
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(NO_FILL, NO_FILL_MSG);
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(NO_FILL, NO_FILL_MSG);
            }
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(NO_FILL, NO_FILL_MSG);
            }
        });
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        // The timeout argument goes unused and the failure is posted at once, while the SDK waits
        // up to timeout milliseconds before reporting that the splash ad failed to load.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new CSJAdError(NO_FILL, NO_FILL_MSG));
            }
        });
    }
}
