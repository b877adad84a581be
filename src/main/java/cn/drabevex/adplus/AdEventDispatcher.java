/*
 * Static hooks that take a listener, an ad id and event data and return at once, since every body
 * is empty; the close-button listeners in GdtAdProvider send every event except close through
 * them, so those events have no effect.
 */
package cn.drabevex.adplus;

import android.view.View;

import cn.drabevex.adplus.AdLoader2.AdListener2;

/**
 * Default no-op handlers for AdListener2 callbacks.
 */
public final class AdEventDispatcher {
    public static void dispatchReward(AdListener2 listener, String adId, String rewardType, float rewardAmount) {
    }

    public static void dispatchNativeView(AdListener2 listener, String adId, View view) {
    }

    public static void dispatchClicked(AdListener2 listener, String adId) {
    }

    public static void dispatchExposed(AdListener2 listener, String adId) {
    }

    public static void dispatchError(AdListener2 listener, String adId, int errCode, String errMsg) {
    }

    public static void dispatchClosed(AdListener2 listener, String adId) {
    }

    public static void dispatchLoaded(AdListener2 listener, String adId) {
    }

    public static void dispatchRendered(AdListener2 listener, String adId) {
    }
}
