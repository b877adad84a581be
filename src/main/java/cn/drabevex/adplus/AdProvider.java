/*
 * Abstract contract for one ad platform. Each subclass returns a name, initialises with an app key
 * and code list, reports whether a named code is available, and shows each ad format (native,
 * splash, banner, interstitial, fullscreen and reward), reporting events through
 * AdLoader2.AdListener2. onInit, onResume and onDestroy are empty hooks that subclasses may
 * override.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.ViewGroup;

public abstract class AdProvider {
    public abstract String getName();
    public void onInit() {

    }
    /**
     * Initialisation reports its outcome through the given AdLoader2.AdTask rather than a return
     * value.
     */
    public abstract void initAd(Activity activity, String appKey, String codes, AdLoader2.AdTask callback);
    public abstract boolean isAvailable(Context context, String namedCode);
    /**
     * Every show method takes the named code and the platform code id, plus an alternative ad type
     * and alternative named code passed through to the provider.
     */
    public abstract void showNativeAd(Activity activity, ViewGroup viewGroup, int imageSize, int dislikeTextColor, int dislikeBackgroundColor, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);
    public abstract void showSplashAd(Activity activity, ViewGroup viewGroup, int dislikeTextColor, int dislikeBackgroundColor, boolean isPreload, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);
    public abstract void showBannerAd(Activity activity, ViewGroup viewGroup, int width, int height, int dislikeTextColor, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);
    public abstract void showInterstitialAd(Activity activity, boolean hideBanner, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);
    public abstract void showFullscreenAd(Activity activity, boolean hideBanner, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);
    public abstract void showRewardAd(Activity activity, String rewardType, float rewardAmount, boolean vertical, String namedCode, String codeId, String altAdType, String altNamedCode, final AdLoader2.AdListener2 listener);

    /**
     * Per-key loaded flags kept for subclasses; nothing in this class reads or writes them.
     */
    protected ArrayMap<String, Boolean> loadedStates = new ArrayMap<>();

    public void onResume() {

    }

    public void onDestroy() {

    }
}
