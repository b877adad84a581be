/*
 * Bridges the HMS Ads SDK to the AdProvider contract: each splash, banner, interstitial,
 * fullscreen, native or reward request becomes an SDK load, and its callbacks are forwarded to the
 * caller's AdLoader2.AdListener2 under the request's ad2Key. Splash, interstitial, fullscreen and
 * reward share one pattern. A request either shows an ad already held in a field and flagged in
 * loadedStates, or it creates and loads a new SDK object. After loading, it shows the ad at once
 * or, when reloadOnLoaded is true, only flags it so a later call can show it. isAvailable needs
 * both the field and the flag, so each show clears the flag and onInit clears the fields. Banner
 * and native requests have no cached branch and place a freshly loaded view into the caller's
 * container through AdPlusUtils.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.openalliance.ad.inter.HiAd;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * One instance keeps at most one ad object per type in the fields below, so a new request of a
 * type replaces the object held from the previous one.
 */
public class HuaweiAdAdapter extends AdProvider {
    /**
     * Interstitial from the latest showInterstitialAd load; it is shown from the cache only while
     * loadedStates also holds "interstitial_ad".
     */
    InterstitialAd interstitialAd;
    /**
     * Same role as interstitialAd, but for showFullscreenAd and the "interstitial_full_ad" key.
     */
    InterstitialAd interstitialFullAd;
    /**
     * Splash view from the latest showSplashAd load; the cached branch puts this same view into
     * the container.
     */
    SplashView splashView;
    /**
     * Reward ad being loaded or held for later; both show paths set it to null when the shown ad
     * closes.
     */
    RewardAd rewardAd;
    /**
     * Banner from the latest showBannerAd; onResume and onDestroy act on this instance only.
     */
    private BannerView bannerView;

    /**
     * Only the references are dropped here; no SDK object is paused or destroyed. loadedStates
     * entries are left as they are, but isAvailable still returns false because it also needs the
     * field to be non-null.
     */
    @Override
    public void onInit() {
        if (splashView != null) {
            splashView = null;
        }
        if (bannerView != null) {
            bannerView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (interstitialFullAd != null) {
            interstitialFullAd = null;
        }
        if (rewardAd != null) {
            rewardAd = null;
        }
    }

    /**
     * Initializes the SDK synchronously and then runs the task on the calling thread; nothing here
     * waits for an SDK callback before the task runs.
     */
    @Override
    public void initAd(Activity activity, String appId, String appKey, AdLoader2.AdTask task) {
        // 调用SDK完成初始化
        HwAds.init(activity);

        // 设置是否发送个人信息
        HiAd.getInstance(activity).enableUserInfo(true);
        // 用于打印日志
        HiAd.getInstance(activity).initLog(true, 4);

        // The task runs only after the HwAds and HiAd calls above have returned, so anything it
        // starts sees an initialized SDK.
        task.run();
    }

    /**
     * An ad type counts as ready only when two things hold: loadedStates has an entry for its key,
     * which the load callbacks add only when reloadOnLoaded was true, and the matching field is
     * non-null. An unknown adType returns false.
     */
    @Override
    public boolean isAvailable(Context context, String adType) {
        // Only key presence is checked, not the stored Boolean value, so an entry holding false
        // would still pass this test.
        if (loadedStates.containsKey(adType)) {
            if (TextUtils.equals(adType, "splash_ad") && splashView != null) {
                return true;
            }
            if (TextUtils.equals(adType, "banner_ad") && bannerView != null) {
                return true;
            }
            if (TextUtils.equals(adType, "interstitial_ad") && interstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(adType, "interstitial_full_ad") && interstitialFullAd != null) {
                return true;
            }
            if (TextUtils.equals(adType, "reward_ad") && rewardAd != null) {
                return true;
            }
        }
        // Reached for a missing flag, a null field, or an adType string matching none of the five
        // keys.
        return false;
    }

    /**
     * Each call builds a new BannerView, replacing any earlier one in the field, loads it, and
     * places it in the container only once the SDK reports it loaded.
     */
    @Override
    public void showBannerAd(final Activity activity, final ViewGroup container, int width, int height, int timeout, final String placement, String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // onAdStarted fires before the BannerView exists, so a listener sees the start even if
        // construction or loading later fails.
        listener.onAdStarted(ad2Key);

        bannerView = new BannerView(activity);
        bannerView.setAdId(adId);
        // The SDK size constant is fixed here, so the width and height arguments are not applied
        // to the banner.
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click removes the banner from view by hiding the container before the caller
                // is told of the click.
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClicked(ad2Key);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClosed(ad2Key);
            }

            @Override
            public void onAdFailed(int i) {
                super.onAdFailed(i);
                // The SDK error code is passed through unchanged, with a fixed message; the
                // container is left as it was.
                listener.onAdFailed(ad2Key, i, "onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If the activity finished while loading, the callback returns silently, so the
                // caller gets neither onAdLoaded nor onAdFailed for this request.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(ad2Key);

                // The banner view goes to the listener before it is attached, so the listener can
                // inspect it ahead of display.
                listener.onRenderSuccess(ad2Key, bannerView);
                // Hiding first clears whatever the container showed before, then showViewInGroup
                // adds the banner.
                AdPlusUtils.hideViewGroup(container);
                AdPlusUtils.showViewInGroup(container, bannerView);
                // Adds a close control to the container; its listener's onAdClosed hides the
                // container and reports onAdClosed to the caller under the closed key.
                AdPlusUtils.addCloseButton(container, new AdLoader2.AdListener2() {
                    @Override
                    public void onAdClosed(String ad2Key) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(ad2Key);
                    }

                    @Override
                    public void onAdClicked(String ad2Key) {
                        AdEventDispatcher.dispatchLoaded(this, ad2Key);
                    }

                    @Override
                    public void onAdLoaded(String ad2Key) {
                        AdEventDispatcher.dispatchExposed(this, ad2Key);
                    }

                    @Override
                    public void onAdFailed(String ad2Key, int error, String message) {
                        AdEventDispatcher.dispatchError(this, ad2Key, error, message);
                    }

                    @Override
                    public void onAdStarted(String ad2Key) {
                        AdEventDispatcher.dispatchRendered(this, ad2Key);
                    }

                    @Override
                    public void onRenderSuccess(String ad2Key, View nativeAd) {
                        AdEventDispatcher.dispatchNativeView(this, ad2Key, nativeAd);
                    }

                    @Override
                    public void onAdOpened(String ad2Key) {
                        AdEventDispatcher.dispatchClicked(this, ad2Key);
                    }

                    @Override
                    public void onReward(String ad2Key, String placement, float amount) {
                        AdEventDispatcher.dispatchReward(this, ad2Key, placement, amount);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(ad2Key);
            }
        });
        // Loading starts only after the listener is set, so no SDK callback can fire before the
        // adapter is listening.
        bannerView.loadAd(new AdParam.Builder().build());
    }

    /**
     * Shows a held interstitial at once when one is flagged and reloadOnLoaded is false. Otherwise
     * it creates and loads a new one, which is shown on load or, with reloadOnLoaded, only flagged
     * for a later call.
     */
    @Override
    @SuppressLint("CheckResult")
    public void showInterstitialAd(final Activity activity, final boolean reloadOnLoaded, final String placement, final String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // With reloadOnLoaded true the cached ad is skipped and a new load replaces the field,
        // even if a flagged interstitial exists.
        if (isAvailable(activity, "interstitial_ad") && interstitialAd != null && !reloadOnLoaded) {
            // The Observable posts the show step onto the Android main thread: subscribeOn moves
            // emission to an io thread and observeOn brings the consumer back to the main looper.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The flag is removed before show, so a second call arriving during display
                    // sees isAvailable false and starts a new load.
                    loadedStates.remove("interstitial_ad");
                    // Interstitials render in their own window, so null is passed where banner and
                    // splash pass a view.
                    listener.onRenderSuccess(ad2Key, null);
                    // 展示插屏广告
                    interstitialAd.show(activity);
                }
            });
            // The cached path returns without onAdStarted or onAdLoaded; the caller only sees
            // onRenderSuccess and the SDK events of the earlier listener.
            return;
        }
        // From here on the field is replaced by a new InterstitialAd. Its listener reads the field
        // rather than a local, so it shows whatever instance the field holds when loading ends.
        listener.onAdStarted(ad2Key);

        // 建议使用Activity传入广告展示的上下文
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdId(adId);
        // All ad events are forwarded with the ad2Key of the request that created this instance,
        // even when it is shown later from the cache by a different request.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked(ad2Key);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed(ad2Key);
            }

            @Override
            public void onAdFailed(int i) {
                super.onAdFailed(i);
                listener.onAdFailed(ad2Key, i, "onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                // onAdLoaded is reported in both cases, so for reloadOnLoaded callers it means the
                // ad is now cached rather than shown.
                listener.onAdLoaded(ad2Key);
                // 广告资源加载成功，展示插屏广告
                if (interstitialAd != null && !reloadOnLoaded) {
                    // Same main-thread hop and flag removal as the cached branch, so both show
                    // paths leave loadedStates without "interstitial_ad".
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("interstitial_ad");
                            listener.onRenderSuccess(ad2Key, null);
                            // 展示插屏广告
                            interstitialAd.show(activity);
                        }
                    });
                } else {
                    // With reloadOnLoaded true the loaded ad is kept in the field and flagged,
                    // which is what makes isAvailable return true for the next call.
                    loadedStates.put("interstitial_ad", true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(ad2Key);
            }
        });

        // 调用loadAd方法加载广告
        interstitialAd.loadAd(new AdParam.Builder().build());
    }

    /**
     * Shows or loads a fullscreen interstitial, with the flag handling spelled out on
     * showInterstitialAd.
     */
    @Override
    @SuppressLint("CheckResult")
    public void showFullscreenAd(final Activity activity, final boolean reloadOnLoaded, final String placement, final String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // This follows the same cached-or-load rules as showInterstitialAd, under the separate
        // "interstitial_full_ad" key and field.
        if (isAvailable(activity, "interstitial_full_ad") && interstitialFullAd != null && !reloadOnLoaded) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    loadedStates.remove("interstitial_full_ad");
                    listener.onRenderSuccess(ad2Key, null);
                    // 展示插屏广告
                    interstitialFullAd.show(activity);
                }
            });
            return;
        }
        // A new load replaces interstitialFullAd but leaves interstitialAd untouched, so both
        // types can be held at the same time.
        listener.onAdStarted(ad2Key);

        // 建议使用Activity传入广告展示的上下文
        interstitialFullAd = new InterstitialAd(activity);
        interstitialFullAd.setAdId(adId);
        interstitialFullAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked(ad2Key);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed(ad2Key);
            }

            @Override
            public void onAdFailed(int i) {
                super.onAdFailed(i);
                listener.onAdFailed(ad2Key, i, "onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // As with the interstitial, a finished activity ends the callback without any
                // listener call, and no flag is stored.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(ad2Key);
                // 广告资源加载成功，展示插屏广告
                if (interstitialFullAd != null && !reloadOnLoaded) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("interstitial_full_ad");
                            listener.onRenderSuccess(ad2Key, null);
                            // 展示插屏广告
                            interstitialFullAd.show(activity);
                        }
                    });
                } else {
                    // Stores the "interstitial_full_ad" flag so showFullscreenAd can show this
                    // instance later without loading again.
                    loadedStates.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(ad2Key);
            }
        });

        // 调用loadAd方法加载广告
        interstitialFullAd.loadAd(new AdParam.Builder().build());
    }

    /**
     * Loads a single native ad, inflates a template view for it, binds its title, media, source
     * and call-to-action, and swaps it into the container. Width, height and timeout are not
     * passed to the loader.
     */
    @Override
    public void showNativeAd(final Activity activity, final ViewGroup container, int width, int height, int timeout, final String template, final String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // onAdStarted fires synchronously, before the loader is even built.
        listener.onAdStarted(ad2Key);
        // 建议使用Activity传入广告展示的上下文
        new NativeAdLoader.Builder(activity, adId)
                // 设置广告加载成功时的回调
                .setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        // A finished activity drops the loaded NativeAd without inflating anything
                        // or notifying the listener.
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        listener.onAdLoaded(ad2Key);
                        // 展示原生广告
                        // 调用findviewById获取渲染广告元素ID
                        int layoutId = TextUtils.isEmpty(template) ? 0 : ResUtils.getLayoutId(activity, ("ad_plus_native_template_view_" + template + "_" + ad2Key).toLowerCase(Locale.US));
                        // A non-empty template selects a layout named from template and ad2Key,
                        // lower-cased with Locale.US; for example template "Card" and ad2Key
                        // "Main" give "ad_plus_native_template_view_card_main". An empty template,
                        // or a name with no matching layout (id 0), falls back to the default
                        // native layout. Either layout must use NativeView as its root, or the
                        // cast throws.
                        NativeView nativeView = (NativeView) LayoutInflater.from(activity).inflate(layoutId > 0 ? layoutId : R.layout.ad_plus_native_template_view_huawei, container, false);

                        // 设置标题View
                        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
                        // 设置主视频视图
                        nativeView.setMediaView(nativeView.findViewById(R.id.ad_media));
                        // 设置广告来源View
                        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
                        // 设置行动按钮View
                        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));

                        // 设置标题内容
                        String title = nativeAd.getTitle();
                        ((TextView) nativeView.getTitleView()).setText(title);
                        // 设置视频内容
                        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                        // 设置广告来源内容，并启用或禁用AdSource视图
                        String adSource = nativeAd.getAdSource();
                        // Views are bound through the ids set just above, so a custom template
                        // must contain ad_title, ad_media, ad_source and ad_call_to_action with
                        // these view types.
                        if (adSource != null) {
                            ((TextView) nativeView.getAdSourceView()).setText(adSource);
                        }
                        // INVISIBLE rather than GONE keeps the source slot's space, so the layout
                        // does not shift when an ad has no source.
                        nativeView.getAdSourceView().setVisibility(adSource != null ? View.VISIBLE : View.INVISIBLE);

                        // 设置行动按钮内容，并启用或禁用CallToAction视图
                        String callToAction = nativeAd.getCallToAction();
                        if (callToAction != null) {
                            ((Button) nativeView.getCallToActionView()).setText(callToAction);
                        }
                        // Same rule for the call-to-action button: its text is set only when
                        // present, and it is hidden but still takes up space when absent.
                        nativeView.getCallToActionView().setVisibility(callToAction == null ? View.INVISIBLE : View.VISIBLE);

                        // 判断获取的nativeAd是否包含视频素材
                        VideoOperator video = nativeAd.getVideoOperator();
                        // The lifecycle listener is only attached for video creatives. Its methods
                        // are empty, so video events have no effect on the adapter or the caller.
                        if (video.hasVideo()) {
                            // 添加视频变化监听器
                            video.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                                @Override
                                public void onVideoEnd() {
                                }

                                @Override
                                public void onVideoPlay() {
                                }

                                @Override
                                public void onVideoStart() {
                                }
                            });
                        }
                        // The template's ad_del view acts as a dismiss button: it hides the
                        // container and reports a close, without the SDK's onAdClosed being
                        // involved.
                        ViewBinder.setOnClickListener(nativeView, R.id.ad_del, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdPlusUtils.hideViewGroup(container);
                                listener.onAdClosed(ad2Key);
                            }
                        });

                        // 设置广告展示对象
                        nativeView.setNativeAd(nativeAd);
                        // onRenderSuccess receives the NativeView after setNativeAd, so the view
                        // the listener gets is already bound to the ad.
                        listener.onRenderSuccess(ad2Key, nativeView);
                        AdPlusUtils.hideViewGroup(container);
                        AdPlusUtils.showViewInGroup(container, nativeView);
                        // Adds a second close control next to the template's ad_del; its
                        // onAdClosed does the same as ad_del, hiding the container and reporting
                        // onAdClosed.
                        AdPlusUtils.addCloseButton(container, new AdLoader2.AdListener2() {
                            @Override
                            public void onAdClosed(String ad2Key) {
                                AdPlusUtils.hideViewGroup(container);
                                listener.onAdClosed(ad2Key);
                            }

                            @Override
                            public void onAdClicked(String ad2Key) {
                                AdEventDispatcher.dispatchLoaded(this, ad2Key);
                            }

                            @Override
                            public void onAdLoaded(String ad2Key) {
                                AdEventDispatcher.dispatchExposed(this, ad2Key);
                            }

                            @Override
                            public void onAdFailed(String ad2Key, int error, String message) {
                                AdEventDispatcher.dispatchError(this, ad2Key, error, message);
                            }

                            @Override
                            public void onAdStarted(String ad2Key) {
                                AdEventDispatcher.dispatchRendered(this, ad2Key);
                            }

                            @Override
                            public void onRenderSuccess(String ad2Key, View nativeAd) {
                                AdEventDispatcher.dispatchNativeView(this, ad2Key, nativeAd);
                            }

                            @Override
                            public void onAdOpened(String ad2Key) {
                                AdEventDispatcher.dispatchClicked(this, ad2Key);
                            }

                            @Override
                            public void onReward(String ad2Key, String placement, float amount) {
                                AdEventDispatcher.dispatchReward(this, ad2Key, placement, amount);
                            }
                        });
                    }
                })
                // 设置广告事件的回调
                .setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // As with banners, a click hides the container before the caller hears of
                        // it.
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClicked(ad2Key);
                    }

                    @Override
                    public void onAdClosed() {
                        // 广告关闭回调
                        super.onAdClosed();
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(ad2Key);
                    }

                    @Override
                    public void onAdFailed(int errorCode) {
                        // 广告失败回调
                        super.onAdFailed(errorCode);
                        // Load failures go to the caller with the SDK code; no view has been
                        // added, so the container stays unchanged.
                        listener.onAdFailed(ad2Key, errorCode, "onAdFailed");
                    }

                    @Override
                    public void onAdOpened() {
                        // 广告打开回调
                        super.onAdOpened();
                        listener.onAdOpened(ad2Key);
                    }
                })
                // 设置NativeAdOptions
                .setNativeAdOptions(new NativeAdConfiguration.Builder()
                        // 设置广告选择项图标的位置
                        .setChoicesPosition(2)
                        .build())
                .build()
                .loadAd(new AdParam.Builder().build());
    }

    /**
     * Shows a held reward ad when one is flagged and reloadOnLoaded is false; otherwise it loads a
     * new one and shows or flags it. Rewards are reported with the caller's placement and amount,
     * not values from the SDK Reward object.
     */
    @Override
    @SuppressLint("CheckResult")
    public void showRewardAd(final Activity activity, final String placement, final float amount, final boolean reloadOnLoaded, final String pageName, final String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // 广告请求
        if (isAvailable(activity, "reward_ad") && rewardAd != null && !reloadOnLoaded) {
            // The show step runs on the main thread through the same Observable hop used for
            // interstitials.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The flag is cleared before show and the field on close, so a cached reward
                    // ad can be shown only once.
                    loadedStates.remove("reward_ad");
                    listener.onRenderSuccess(ad2Key, null);
                    // 展示激励广告
                    rewardAd.show(activity, new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdClosed() {
                            super.onRewardAdClosed();
                            listener.onAdClosed(ad2Key);
                            // Clearing the field on close means isAvailable("reward_ad") stays false
                            // until a new ad is loaded.
                            if(rewardAd!=null){
                                rewardAd = null;
                            }
                        }

                        @Override
                        public void onRewardAdFailedToShow(int i) {
                            super.onRewardAdFailedToShow(i);
                            listener.onAdFailed(ad2Key, i, "onRewardAdFailedToShow");
                        }

                        @Override
                        public void onRewardAdOpened() {
                            super.onRewardAdOpened();
                            listener.onAdOpened(ad2Key);
                        }

                        @Override
                        public void onRewarded(Reward reward) {
                            super.onRewarded(reward);
                            // The amount comes from this call's arguments, so a cached ad reports
                            // the values of the request that shows it, not of the one that loaded
                            // it.
                            listener.onReward(ad2Key, placement, amount);
                        }
                    });
                }
            });
            return;
        }
        // A new RewardAd replaces the field right away, so a flagged ad still held there is
        // dropped before the new load finishes.
        listener.onAdStarted(ad2Key);

        rewardAd = new RewardAd(activity, adId);
        // Load and status use two listeners: this one only reports load results, and the status
        // listener passed to show reports open, close, failure and reward.
        rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int i) {
                // A failed load leaves the new RewardAd in the field but never flags it, so
                // isAvailable stays false for reward_ad.
                listener.onAdFailed(ad2Key, i, "onAdFailed");
            }

            @Override
            public void onRewardedLoaded() {
                // A finished activity ends the callback with no flag stored and no listener call,
                // so the loaded ad cannot be shown from the cache.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(ad2Key);
                // 广告资源加载成功，展示激励广告
                if (rewardAd != null && !reloadOnLoaded) {
                    // Same show sequence as the cached branch above: clear the flag, report
                    // onRenderSuccess with a null view, then show with a status listener that
                    // forwards events and clears the field on close.
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("reward_ad");
                            listener.onRenderSuccess(ad2Key, null);
                            // 展示激励广告
                            rewardAd.show(activity, new RewardAdStatusListener() {
                                @Override
                                public void onRewardAdClosed() {
                                    super.onRewardAdClosed();
                                    listener.onAdClosed(ad2Key);
                                    if(rewardAd!=null){
                                        rewardAd = null;
                                    }
                                }

                                @Override
                                public void onRewardAdFailedToShow(int i) {
                                    super.onRewardAdFailedToShow(i);
                                    listener.onAdFailed(ad2Key, i, "onRewardAdFailedToShow");
                                }

                                @Override
                                public void onRewardAdOpened() {
                                    super.onRewardAdOpened();
                                    listener.onAdOpened(ad2Key);
                                }

                                @Override
                                public void onRewarded(Reward reward) {
                                    super.onRewarded(reward);
                                    listener.onReward(ad2Key, placement, amount);
                                }
                            });
                        }
                    });
                } else {
                    // Flagging here is what lets a later showRewardAd take the cached branch.
                    loadedStates.put("reward_ad", true);
                }
            }
        });
    }

    /**
     * Loads a splash into a new SplashView and shows it in the container once loaded, or flags it
     * when reloadOnLoaded is true. A flagged splash is put back into the container by the next
     * call.
     */
    @Override
    @SuppressLint("CheckResult")
    public void showSplashAd(final Activity activity, final ViewGroup container, int width, int height, final boolean reloadOnLoaded, final String template, final String ad2Key, final String adProviderKey, String adId, @NonNull final AdLoader2.AdListener2 listener) {
        // The cached branch reuses the same SplashView object; no new load is started and
        // onAdStarted is not sent.
        if (isAvailable(activity, "splash_ad") && splashView != null && !reloadOnLoaded) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // Only the flag is cleared; splashView stays set, so isAvailable stays false
                    // until a later load flags it again.
                    loadedStates.remove("splash_ad");
                    // Unlike interstitial and reward, the splash passes its view to
                    // onRenderSuccess, because the caller's container hosts it.
                    listener.onRenderSuccess(ad2Key, splashView);
                    AdPlusUtils.hideViewGroup(container);
                    AdPlusUtils.showViewInGroup(container, splashView);
                }
            });
            return;
        }
        listener.onAdStarted(ad2Key);

        // Each non-cached call replaces splashView; the old view is not removed from any container
        // here.
        splashView = new SplashView(activity);
        // The slogan drawable and the logo looked up by id in the activity must exist in the host
        // app, because both come from fixed resource ids.
        splashView.setSloganResId(R.drawable.splash_image);
        // 设置应用启动页加载图，用户可以在此添加自己的应用的logo
        splashView.setLogo(activity.findViewById(R.id.splash_logo1_layout));
        // 设置开屏视频的音频焦点类型
        splashView.setAudioFocusType(1);
        // 设置开屏展示监听器
        splashView.setAdDisplayListener(new SplashAdDisplayListener() {
            /**
             * 广告点击事件回调方法
             */
            @Override
            public void onAdClick() {
                super.onAdClick();
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClicked(ad2Key);
            }

            /**
             * 广告曝光事件回调方法
             */
            @Override
            public void onAdShowed() {
                super.onAdShowed();
                listener.onAdOpened(ad2Key);
            }
        });
        // The current screen orientation is read once at load time, so a rotation after this call
        // does not change the request.
        splashView.load(adId, activity.getResources().getConfiguration().orientation, new AdParam.Builder().build(), new SplashView.SplashAdLoadListener() {
            /**
             * 广告关闭事件回调方法
             */
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                // Dismissal hides the container before reporting the close, so the caller gets
                // back an empty area.
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClosed(ad2Key);
            }

            /**
             * 广告加载失败事件回调方法
             *
             * @param i 错误码
             */
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Splash failures are reported with an empty message, unlike the other types,
                // which send a fixed text.
                listener.onAdFailed(ad2Key, i, "");
            }

            /**
             * 广告加载成功事件回调方法
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If the activity has finished, the loaded splash is neither shown nor flagged and
                // the caller gets no callback.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(ad2Key);
                // The check reads the field, so if a newer call replaced splashView during
                // loading, that newer view is the one displayed.
                if (splashView != null && !reloadOnLoaded) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("splash_ad");
                            listener.onRenderSuccess(ad2Key, splashView);
                            AdPlusUtils.hideViewGroup(container);
                            AdPlusUtils.showViewInGroup(container, splashView);
                        }
                    });
                } else {
                    // Flagging leaves the loaded view in splashView for the cached branch at the
                    // top of this method.
                    loadedStates.put("splash_ad", true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    /**
     * Resumes only the banner held in bannerView; the other ad types are not touched here.
     */
    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    /**
     * Fixed provider name returned for this adapter.
     */
    @Override
    public String getName() {
        return "HUAWEI";
    }
}
