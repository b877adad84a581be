// Stand-in for the Pangle (CSJ) ad SDK (not served): the ad loader and its load callbacks, under the
// minified callback names the callers use (a = error, b = loaded, c = cached, d = ready).
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout);

    interface NativeExpressAdListener {
        void a(int code, String message);

        void b(List<TTNativeExpressAd> ads);
    }

    interface FullScreenVideoAdListener {
        void a(int code, String message);

        void b(TTFullScreenVideoAd ad);

        void c();

        void d(TTFullScreenVideoAd ad);
    }

    interface RewardVideoAdListener {
        void a(int code, String message);

        void b(TTRewardVideoAd ad);

        void c();

        void d(TTRewardVideoAd ad);
    }

    interface CSJSplashAdListener {
        /** load failed */
        void a(CSJAdError error);

        /** loaded */
        void b(CSJSplashAd ad);

        /** render failed */
        void c(CSJSplashAd ad, CSJAdError error);

        /** rendered */
        void d(CSJSplashAd ad);
    }
}
