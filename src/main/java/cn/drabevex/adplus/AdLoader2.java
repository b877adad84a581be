/*
 * Picks an ad platform, brings up its SDK and routes every ad event back to the caller, going on
 * to other platforms when one fails. The public load methods differ only in the ProviderCall they
 * build, which captures their own container, sizes and reward values. The shared private load
 * gates the request, chooses the platform, looks up the ids and initialises the SDK, then invokes
 * that call. Providers and the initialised platforms are static and shared by every loader, while
 * the exclusion list and the retry flag belong to one loader. Each load works on its own copy of
 * the exclusions, which grows with every platform that fails until no candidate is left.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.AppStatus;

/**
 * The ad engine. Each load picks a platform for its ad type with
 * AdPlusUtils.selectAdPlatformWeighted (or the platform that already holds a preloaded ad of that
 * type), initialises that platform's AdProvider once per process, and asks it for the ad with the
 * app id and the ad unit id configured for the platform. The caller's listener hears every event,
 * with the platform name as the first argument. A failure is reported and, while retry is enabled,
 * the load goes on with another platform; a platform that failed is not picked again in the same
 * load. With no platform left (or none usable at all) the load ends in onAdFailed, and so does
 * every load but a reward ad's while ads are switched off (show_ad) or the user is VIP.
 */
public class AdLoader2 {
    /**
     * Ad kinds. Each is the key passed to platform selection and to isAvailable, and the case
     * getAdId switches on.
     */
    static final String SPLASH_AD = "splash_ad";
    static final String BANNER_AD = "banner_ad";
    static final String NATIVE_AD = "native_ad";
    static final String INTERSTITIAL_AD = "interstitial_ad";
    static final String INTERSTITIAL_FULL_AD = "interstitial_full_ad";
    static final String REWARD_AD = "reward_ad";

    /**
     * One provider per platform for the whole process, so an ad preloaded through one loader can be
     * shown through another, and each SDK is initialised once.
     */
    private static final ArrayMap<String, AdProvider> providers = new ArrayMap<>();
    /**
     * Platforms whose initAd has called back. It is static, so once any loader has initialised a
     * platform, every later load runs its task at once; names are only added, never removed.
     */
    private static final List<String> initializedPlatforms = new ArrayList<>();

    /** Platforms the caller excluded; every load skips them. */
    private final List<String> excludeList = new ArrayList<>();
    /**
     * Read when a failure arrives rather than when the load starts, so switching it off also stops
     * the retries of loads already running.
     */
    private boolean retryEnabled = true;

    /**
     * Events of one ad. Every callback has a body that hands the event to AdEventDispatcher, so a
     * caller overrides only the ones it needs.
     */
    public interface AdListener2 {
        default void onAdStarted(String adBaseType) {
            AdEventDispatcher.dispatchRendered(this, adBaseType);
        }

        default void onAdLoaded(String adBaseType) {
            AdEventDispatcher.dispatchLoaded(this, adBaseType);
        }

        default void onRenderSuccess(String adBaseType, View view) {
            AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
        }

        default void onAdOpened(String adBaseType) {
            AdEventDispatcher.dispatchExposed(this, adBaseType);
        }

        default void onAdClicked(String adBaseType) {
            AdEventDispatcher.dispatchClicked(this, adBaseType);
        }

        default void onAdClosed(String adBaseType) {
            AdEventDispatcher.dispatchClosed(this, adBaseType);
        }

        default void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
            AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
        }

        default void onReward(String adBaseType, String rewardType, float rewardAmount) {
            AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
        }
    }

    /**
     * The listener for callers that follow every event of an ad.
     */
    public interface AdEventListener2 extends AdListener2 {
    }

    /**
     * Work run once a platform's SDK reports it is initialised.
     */
    public interface AdTask {
        void run();
    }

    /**
     * The provider call of one ad type.
     */
    private interface ProviderCall {
        /**
         * Receives the platform, the ids and the wrapping listener chosen by load. Everything else
         * the provider needs is captured by the anonymous class that implements it.
         */
        void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 listener);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public AdLoader2 setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
        return this;
    }

    /**
     * Takes platform names; a name already present is skipped, so the list holds no duplicates.
     * Only loads started afterwards see the change, because each load copies the list.
     */
    public void addExcludeTypes(String... adBaseTypes) {
        for (String adBaseType : adBaseTypes) {
            if (!excludeList.contains(adBaseType)) {
                excludeList.add(adBaseType);
            }
        }
    }

    /**
     * The live list, not a copy, so changes made through it apply to loads started later.
     */
    public List<String> getExcludeList() {
        return excludeList;
    }

    /**
     * True when some platform holds a preloaded ad of this type ("splash_ad", "interstitial_ad",
     * "interstitial_full_ad", "reward_ad", ...).
     */
    public boolean isAdReady(Context context, String adType) {
        // getReadyPlatform answers "" when no provider reports an ad, and that maps to false. Only
        // providers already created in this process are asked.
        return !TextUtils.isEmpty(getReadyPlatform(context, adType));
    }

    public void loadSplashAdDefault(Activity activity, ViewGroup container, AdListener2 listener) {
        // -1 for both sizes gives the screen's size; the ad is not preloaded and no adType is
        // given.
        loadSplashAd(activity, container, -1, -1, false, "", listener);
    }

    /**
     * Width and height are in dp, -1 for the screen's. With preload the ad is only loaded and kept
     * for a later call; otherwise it is shown in the container.
     */
    public void loadSplashAd(Activity activity, final ViewGroup container, final int width, final int height, final boolean preload, String adType, AdListener2 listener) {
        load(activity, SPLASH_AD, adType, preload, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showSplashAd(activity, container, width, height, preload, adType, platform, appId, adId, l);
            }
        });
    }

    /**
     * A banner in the container, sized by the platform's configuration.
     */
    public void loadAd(Activity activity, ViewGroup container, AdListener2 listener) {
        loadBannerAdDefault(activity, container, listener);
    }

    public void loadBannerAdDefault(Activity activity, ViewGroup container, AdListener2 listener) {
        // Banners are never preloaded: loadBannerAd always passes false, so each banner load first
        // looks for a platform that already holds a ready banner.
        loadBannerAd(activity, container, -1, -1, -1, "", listener);
    }

    private void loadBannerAd(final Activity activity, final ViewGroup container, final int width, final int height, final int padding, String adType, AdListener2 listener) {
        load(activity, BANNER_AD, adType, false, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showBannerAd(activity, container, width, height, padding, adType, platform, appId, adId, l);
            }
        });
    }

    public void loadNativeAdDefault(Activity activity, ViewGroup container, AdListener2 listener) {
        loadNativeAd(activity, container, -1, -1, -1, "", listener);
    }

    /**
     * Width, height and padding in dp, -1 for the platform's configured values. adType also names
     * the native template.
     */
    public void loadNativeAd(final Activity activity, final ViewGroup container, final int width, final int height, final int padding, String adType, AdListener2 listener) {
        load(activity, NATIVE_AD, adType, false, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showNativeAd(activity, container, width, height, padding, adType, platform, appId, adId, l);
            }
        });
    }

    /**
     * With preload true the ad is only fetched and held by its provider. A later call with preload
     * false asks getReadyPlatform first, so it reaches the provider that holds that ad.
     */
    public void loadInterstitialAd(final Activity activity, final boolean preload, String adType, AdListener2 listener) {
        load(activity, INTERSTITIAL_AD, adType, preload, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showInterstitialAd(activity, preload, adType, platform, appId, adId, l);
            }
        });
    }

    public void loadInterstitialFullAd(final Activity activity, final boolean preload, String adType, AdListener2 listener) {
        load(activity, INTERSTITIAL_FULL_AD, adType, preload, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showFullscreenAd(activity, preload, adType, platform, appId, adId, l);
            }
        });
    }

    /**
     * The same defaults AdPlusRewardActivity uses: reward "no_ad", amount 100, no template.
     */
    public void loadRewardAdDefault(Activity activity, AdListener2 listener) {
        loadRewardAdOfType(activity, "no_ad", 100f, false, "", listener);
    }

    /**
     * onReward reports rewardType and rewardAmount as given here.
     */
    public void loadRewardAdOfType(final Activity activity, final String rewardType, final float rewardAmount, final boolean preload, String adType, AdListener2 listener) {
        // reward_ad is the one kind that passes the ads-off and VIP gate in load.
        load(activity, REWARD_AD, adType, preload, listener, new ProviderCall() {
            @Override
            public void show(AdProvider provider, String adType, String platform, String appId, String adId, AdListener2 l) {
                provider.showRewardAd(activity, rewardType, rewardAmount, preload, adType, platform, appId, adId, l);
            }
        });
    }

    private void load(Activity activity, String adKind, String adType, boolean preload, AdListener2 listener, ProviderCall call) {
        // Failures in this load go into the copy, never into the loader's own list, so a later
        // load may try those platforms again.
        load(activity, adKind, adType, preload, listener, call, new ArrayList<>(excludeList));
    }

    /**
     * excluded holds the caller's exclusions plus the platforms that already failed in this load.
     */
    private void load(final Activity activity, final String adKind, final String adType, final boolean preload, final AdListener2 listener, final ProviderCall call, final List<String> excluded) {
        // a caller without a listener gets the default one
        final AdListener2 target = listener != null ? listener : AdPlusUtils.createAdCallback();
        // with ads switched off, or for a VIP user, only reward ads load
        if (!TextUtils.equals(adKind, REWARD_AD) && (!AppStatus.isAdEnabled(activity) || UserManager.isVip(activity))) {
            // The failure carries an empty platform name and code -1, and no provider is created
            // or initialised. For example, banner_ad with show_ad off ends here, while reward_ad
            // goes on.
            target.onAdFailed("", -1, "ads off for " + adKind);
            return;
        }
        // a preloaded ad is shown by the platform that holds it
        String platform = preload ? "" : getReadyPlatform(activity, adKind);
        // Order of choice: a preload skips the ready check. Otherwise a provider holding a ready
        // ad of this kind wins unless it is excluded; after that comes weighted selection.
        // Example: GDT holds a ready interstitial but already failed in this load, so it is in
        // excluded and selection picks among the others.
        if (TextUtils.isEmpty(platform) || excluded.contains(platform)) {
            platform = AdPlusUtils.selectAdPlatformWeighted(activity, adKind, excluded);
        }
        AdPlusUtils.logAdDebug(activity, adKind + " " + adType + " platform " + platform);
        // Empty here means every platform is excluded or none is set up for this kind.
        if (TextUtils.isEmpty(platform)) {
            target.onAdFailed("", -1, "no ad platform for " + adKind);
            return;
        }
        final String adPlatform = platform;
        // The same provider instance comes back for a platform every time, so an ad held after a
        // preload is the one its isAvailable later reports.
        final AdProvider provider = getProvider(adPlatform);
        final String appId = AdPlusUtils.getAppId(activity, adPlatform);
        final String adId = getAdId(activity, adKind, adType, adPlatform);
        // Wraps target for this one attempt. It adds the failure handling and the interstitial
        // close dialog and forwards every other event. Because it overrides every method,
        // AdEventDispatcher is reached only through target's own methods and not a second time
        // here.
        final AdListener2 platformListener = new AdListener2() {
            @Override
            public void onAdStarted(String adBaseType) {
                target.onAdStarted(adBaseType);
            }

            @Override
            public void onAdLoaded(String adBaseType) {
                target.onAdLoaded(adBaseType);
            }

            @Override
            public void onRenderSuccess(String adBaseType, View view) {
                target.onRenderSuccess(adBaseType, view);
            }

            @Override
            public void onAdOpened(String adBaseType) {
                target.onAdOpened(adBaseType);
            }

            @Override
            public void onAdClicked(String adBaseType) {
                target.onAdClicked(adBaseType);
            }

            @Override
            public void onAdClosed(String adBaseType) {
                target.onAdClosed(adBaseType);
                // after an interstitial, users over today's ad limit are offered the VIP day
                if (TextUtils.equals(adKind, INTERSTITIAL_AD) || TextUtils.equals(adKind, INTERSTITIAL_FULL_AD)) {
                    AdPlusUtils.showFreeDayVipDialog(activity, true);
                }
            }

            @Override
            public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                AdPlusUtils.logAdDebug(activity, adKind + " " + adPlatform + " failed " + errorCode + " " + errorMessage);
                // excluded is the list shared by every attempt of this load, so adding the
                // platform here keeps it out of the retry. The contains check stops a duplicate
                // when a platform reports failure twice.
                if (!excluded.contains(adPlatform)) {
                    excluded.add(adPlatform);
                }
                // The caller hears each platform's failure. With retry on it may get several
                // onAdFailed calls before a later platform succeeds, and it gets no extra call
                // when the platforms run out.
                target.onAdFailed(adBaseType, errorCode, errorMessage);
                // go on with another platform while one is left
                if (retryEnabled && !TextUtils.isEmpty(AdPlusUtils.selectAdPlatformWeighted(activity, adKind, excluded))) {
                    load(activity, adKind, adType, preload, listener, call, excluded);
                }
            }

            @Override
            public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                target.onReward(adBaseType, rewardType, rewardAmount);
            }
        };
        // call.show runs only inside this task, after the platform has reported that it is
        // initialised.
        initProvider(activity, adKind, adPlatform, provider, appId, new AdTask() {
            @Override
            public void run() {
                call.show(provider, adType, adPlatform, appId, adId, platformListener);
            }
        });
    }

    /**
     * Runs the task at once when the platform is initialised; otherwise initialises it first. A
     * platform whose SDK never reports success (AdMob without consent) runs no task, and the next
     * load tries to initialise it again.
     */
    private static void initProvider(Activity activity, String adKind, final String platform, AdProvider provider, String appId, final AdTask task) {
        if (initializedPlatforms.contains(platform)) {
            task.run();
            return;
        }
        provider.initAd(activity, adKind, appId, new AdTask() {
            @Override
            public void run() {
                // Two loads that start before a platform's init finishes each call initAd. This
                // check keeps the name in the list once, and each load still runs its own task.
                if (!initializedPlatforms.contains(platform)) {
                    initializedPlatforms.add(platform);
                }
                task.run();
            }
        });
    }

    /**
     * Static and synchronized: there is one provider per name, which gets onInit once and is then
     * cached. A name other than the four known ones returns null and is not cached.
     */
    private static synchronized AdProvider getProvider(String platform) {
        AdProvider provider = providers.get(platform);
        if (provider == null) {
            switch (platform) {
                case "CSJ":
                    provider = new CsjAdProvider();
                    break;
                case "GDT":
                    provider = new GdtAdProvider();
                    break;
                case "ADMOB":
                    provider = new AdMobAdapter();
                    break;
                case "HUAWEI":
                    provider = new HuaweiAdAdapter();
                    break;
                default:
                    return null;
            }
            provider.onInit();
            providers.put(platform, provider);
        }
        return provider;
    }

    private static synchronized String getReadyPlatform(Context context, String adKind) {
        // Returns the first provider, in the map's own order, whose isAvailable is true, or ""
        // when none is. Providers not yet created are never asked.
        for (int i = 0; i < providers.size(); i++) {
            if (providers.valueAt(i).isAvailable(context, adKind)) {
                return providers.keyAt(i);
            }
        }
        return "";
    }

    private static String getAdId(Context context, String adKind, String adType, String platform) {
        // Any kind other than the first five, reward_ad included, uses the reward id.
        switch (adKind) {
            case SPLASH_AD:
                return AdPlusUtils.getSplashId(context, adType, platform);
            case BANNER_AD:
                return AdPlusUtils.getBannerId(context, adType, platform);
            case NATIVE_AD:
                return AdPlusUtils.getNativeId(context, adType, platform);
            case INTERSTITIAL_AD:
                return AdPlusUtils.getInterstitialId(context, adType, platform);
            case INTERSTITIAL_FULL_AD:
                return AdPlusUtils.getInterstitialFullId(context, adType, platform);
            default:
                return AdPlusUtils.getRewardId(context, adType, platform);
        }
    }
}
