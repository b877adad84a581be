/*
 * Adapts the Google Mobile Ads SDK to the AdProvider contract for splash (app-open), banner,
 * interstitial, full-screen interstitial, native and rewarded ads, reporting every stage to an
 * AdListener2 keyed by positionKey. Full-screen formats follow one shared pattern: load the SDK ad
 * into a field, then either show it at once or, when advanceLoading is set, keep it and mark its
 * type in the inherited loadedStates so a later call can show it without a new request.
 * isAvailable needs both that mark and a non-null field, and showing removes the mark first.
 * Dismissal clears the field, so each loaded ad is shown at most once through these paths.
 */
package cn.drabevex.adplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import cn.drabevex.adplus.AdLoader2.AdListener2;
import cn.drabevex.adplus.style.AdStyle;
import cn.drabevex.adplus.style.NativeAdView;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * ADMOB适配器
 */
public class AdMobAdapter extends AdProvider {

    /**
     * Each field holds the most recent SDK ad object for one format; the full-screen ones stay set
     * between a preload and its later show, and are cleared by their dismiss callbacks or by
     * onInit.
     */
    AppOpenAd appOpenAd;
    private AdView adView;
    private InterstitialAd interstitialAd;
    InterstitialAd fullInterstitialAd;
    RewardedAd rewardedAd;

    /**
     * The same provider name appears in the failure message of showInterstitialAd.
     */
    @Override
    public String getName() {
        return "ADMOB";
    }

    /**
     * Drops every cached ad reference so isAvailable reports false for all types afterwards; it
     * only nulls the fields and does not call adView.destroy(), which only onDestroy does.
     */
    @Override
    public void onInit() {
        if (this.appOpenAd != null) {
            this.appOpenAd = null;
        }
        if (this.adView != null) {
            this.adView = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        if (this.fullInterstitialAd != null) {
            this.fullInterstitialAd = null;
        }
        if (this.rewardedAd != null) {
            this.rewardedAd = null;
        }
    }

    /**
     * Initialization, and therefore task.run(), happens only when the stored preference
     * "ad_plus_gdpr_can_request_ads" equals "1"; for any other or missing value the method returns
     * without initializing the SDK and the task is never run.
     */
    @Override
    public void initAd(Activity activity, String appId, String appKey, AdLoader2.AdTask task) {
        if (TextUtils.equals(PreferenceUtils.getString(activity, "ad_plus_gdpr_can_request_ads", ""), "1")) {
            // The application context is passed so the SDK does not keep a reference to the
            // calling activity; the task runs from the SDK's completion callback, not
            // synchronously.
            MobileAds.initialize(activity.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    task.run();
                }
            });
        }
    }

    /**
     * 检测展示广告是否存在
     */
    @Override
    public boolean isAvailable(Context context, String type) {
        // A type counts as available only if loadedStates contains its key and the matching field
        // is non-null; an unknown type string, or a field set without a loadedStates entry,
        // returns false.
        if (this.loadedStates.containsKey(type)) {
            if (TextUtils.equals(type, "splash_ad") && this.appOpenAd != null) {
                return true;
            }
            if (TextUtils.equals(type, "banner_ad") && this.adView != null) {
                return true;
            }
            if (TextUtils.equals(type, "interstitial_ad") && this.interstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(type, "interstitial_full_ad") && this.fullInterstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(type, "reward_ad") && this.rewardedAd != null) {
                return true;
            }
        }
        return false;
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void showBannerAd(Activity activity, ViewGroup group, int width, int height, int orientation, String orientationName, String positionKey, String style, String appKey, @NonNull AdListener2 listener) {
        listener.onAdStarted(positionKey);
        // The adaptive anchored banner size is computed for the full screen width converted by
        // DimenUtils.pxToDp, so the width and height arguments do not affect the banner size.
        int dpWidth = (int) DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().widthPixels);
        // A new AdView replaces the field on every call; the previous one is not destroyed here,
        // and onResume and onDestroy act only on the latest.
        adView = new AdView(activity.getApplicationContext());
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, dpWidth));
        adView.setAdUnitId(appKey);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailed(positionKey, loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If the activity finished while the request was in flight, nothing is reported or
                // attached, so the listener never gets onAdLoaded for this request.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(positionKey);
                listener.onRenderSuccess(positionKey, adView);
                // The container is hidden first and then the banner is placed in it, the same
                // order used for native ads, so any earlier content in the group is replaced.
                AdPlusUtils.hideViewGroup(group);
                AdPlusUtils.showViewInGroup(group, adView);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click hides the whole container as well as reporting it.
                AdPlusUtils.hideViewGroup(group);
                listener.onAdClicked(positionKey);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdPlusUtils.hideViewGroup(group);
                listener.onAdClosed(positionKey);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(positionKey);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void showInterstitialAd(Activity activity, boolean advanceLoading, String orientation, String positionKey, String appId, String appKey, @NonNull AdListener2 listener) {
        // Interstitials are not served by this adapter: every call reports onAdStarted and then an
        // immediate failure with code -1, without any SDK request.
        listener.onAdStarted(positionKey);
        listener.onAdFailed(positionKey, -1, "ADMOB interstitial ad is disable");
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @SuppressLint("CheckResult")
    @Override
    public void showFullscreenAd(Activity activity, boolean advanceLoading, String orientation, String positionKey, String appId, String appKey, @NonNull AdListener2 listener) {
        // Fast path for a preloaded ad: the ad must be marked and held, and the caller must be
        // asking to show, not to preload again; onAdStarted and onAdLoaded are skipped because
        // they were already sent during the preload.
        if (isAvailable(activity, "interstitial_full_ad") && fullInterstitialAd != null && !advanceLoading) {
            // Observable.just on the io scheduler observed on the main thread is used to post the
            // show onto the main thread asynchronously rather than run it inside this call.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            // The mark is removed before showing so a second call during display
                            // takes the load path instead of showing the same ad again.
                            loadedStates.remove("interstitial_full_ad");
                            listener.onRenderSuccess(positionKey, null);
                            fullInterstitialAd.show(activity);
                        }
                    });
            return;
        }

        // Load path, taken when nothing is cached or when advanceLoading asks for a fresh preload.
        listener.onAdStarted(positionKey);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, appKey, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                // A finished activity discards the loaded ad: the field is not set and no
                // loadedStates mark is made.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(positionKey);
                // The field is set before the callback is attached so the dismissal handler can
                // clear it.
                fullInterstitialAd = ad;
                fullInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        listener.onAdClosed(positionKey);
                        // Clearing on dismissal means isAvailable stays false until another load
                        // completes.
                        fullInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        listener.onAdFailed(positionKey, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        listener.onAdOpened(positionKey);
                    }
                });
                // Example: a call with advanceLoading true stores the ad and marks
                // "interstitial_full_ad"; a later call with advanceLoading false finds isAvailable
                // true and shows it through the fast path above.
                if (fullInterstitialAd != null && !advanceLoading) {
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    loadedStates.remove("interstitial_full_ad");
                                    listener.onRenderSuccess(positionKey, null);
                                    fullInterstitialAd.show(activity);
                                }
                            });
                } else {
                    // Reached only when advanceLoading is true; the ad waits for a later call to
                    // show it.
                    loadedStates.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailed(positionKey, loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void showNativeAd(Activity activity, ViewGroup group, int width, int height, int orientation, String style, String positionKey, String orientationName, String appKey, @NonNull AdListener2 listener) {
        // Each call builds a new AdLoader and request; the loaded native ad is not cached, so
        // native ads have no preload mode and no loadedStates entry.
        listener.onAdStarted(positionKey);
        AdLoader adLoader = new AdLoader.Builder(activity, appKey)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        listener.onAdLoaded(positionKey);
                        NativeAdView nativeAdView = new NativeAdView(activity);
                        // Template lookup: for style "Card" and positionKey "Home" the name looked
                        // up is "ad_plus_native_template_view_card_home"; Locale.US keeps the
                        // lowercasing independent of the device locale.
                        int templateLayoutId = 0;
                        if (!TextUtils.isEmpty(style)) {
                            templateLayoutId = ResUtils.getLayoutId(activity, ("ad_plus_native_template_view_" + style + "_" + positionKey).toLowerCase(Locale.US));
                        }
                        // An empty style, or a lookup that yields zero or less, falls back to the
                        // bundled admob template layout.
                        if (templateLayoutId <= 0) {
                            templateLayoutId = R.layout.ad_plus_native_template_view_admob;
                        }
                        nativeAdView.setTemplateLayout(templateLayoutId);
                        // Only the media background is styled here, set to plain white; other
                        // style values come from the template layout.
                        nativeAdView.setStyles(new AdStyle.Builder().setMediaBackground(new ColorDrawable(Color.WHITE)).build());
                        nativeAdView.setNativeAd(ad);

                        // The template's close button hides the container and reports onAdClosed;
                        // ViewBinder attaches it only within this ad view.
                        ViewBinder.setOnClickListener(nativeAdView, R.id.ad_notification_del, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AdPlusUtils.hideViewGroup(group);
                                listener.onAdClosed(positionKey);
                            }
                        });
                        // onRenderSuccess gets the ad view before it is inserted into the group,
                        // so the listener sees it ahead of it becoming visible.
                        listener.onRenderSuccess(positionKey, nativeAdView);
                        AdPlusUtils.hideViewGroup(group);
                        AdPlusUtils.showViewInGroup(group, nativeAdView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdPlusUtils.hideViewGroup(group);
                        listener.onAdClicked(positionKey);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdPlusUtils.hideViewGroup(group);
                        listener.onAdClosed(positionKey);
                    }

                    // Unlike the other overrides this one does not call super before forwarding
                    // the failure.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        listener.onAdFailed(positionKey, loadAdError.getCode(), loadAdError.getMessage());
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        listener.onAdOpened(positionKey);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    @SuppressLint("CheckResult")
    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void showRewardAd(Activity activity, String rewardName, float rewardAmount, boolean advanceLoading, String orientation, String positionKey, String appId, String appKey, @NonNull AdListener2 listener) {
        // Same fast path as showFullscreenAd, with the reward callback attached at show time.
        if (isAvailable(activity, "reward_ad") && rewardedAd != null && !advanceLoading) {
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("reward_ad");
                            listener.onRenderSuccess(positionKey, null);
                            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // The reward reported is the name and amount the caller passed
                                    // in, not the values in the SDK's RewardItem.
                                    listener.onReward(positionKey, rewardName, rewardAmount);
                                }
                            });
                        }
                    });
            return;
        }

        listener.onAdStarted(positionKey);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, appKey, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(positionKey);
                // Verification options are set on the freshly loaded ad so they apply to this
                // show; they are rebuilt on every load.
                rewardedAd = ad;
                // The user id is the current time in milliseconds as a string, so each load sends
                // a different id; the custom data is whatever AdPlusUtils.buildRewardQuery builds
                // from the position and reward arguments.
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                        .setUserId("" + System.currentTimeMillis())
                        .setCustomData(AdPlusUtils.buildRewardQuery(activity, positionKey, rewardName, rewardAmount))
                        .build();
                rewardedAd.setServerSideVerificationOptions(options);
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        listener.onAdClosed(positionKey);
                        // Dismissal clears the cached ad; onReward may arrive before this, from
                        // the SDK's earned-reward callback.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        listener.onAdFailed(positionKey, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        listener.onAdOpened(positionKey);
                    }
                });
                // As with the full-screen interstitial, a non-preload call shows at once on the
                // main thread; a preload only marks "reward_ad".
                if (rewardedAd != null && !advanceLoading) {
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    // Removing the mark before showing prevents a repeated call
                                    // from reusing the ad that is on screen.
                                    loadedStates.remove("reward_ad");
                                    listener.onRenderSuccess(positionKey, null);
                                    rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            listener.onReward(positionKey, rewardName, rewardAmount);
                                        }
                                    });
                                }
                            });
                } else {
                    loadedStates.put("reward_ad", true);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                listener.onAdFailed(positionKey, adError.getCode(), adError.getMessage());
            }
        });
    }

    @SuppressLint("CheckResult")
    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void showSplashAd(Activity activity, ViewGroup group, int width, int height, boolean advanceLoading, String orientation, String positionKey, String style, String appKey, @NonNull AdListener2 listener) {
        // App-open ads follow the same cache-or-load pattern; the group, size and style arguments
        // are not used because the SDK shows the ad full screen.
        if (isAvailable(activity, "splash_ad") && appOpenAd != null && !advanceLoading) {
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            loadedStates.remove("splash_ad");
                            listener.onRenderSuccess(positionKey, null);
                            appOpenAd.show(activity);
                        }
                    });
            return;
        }
        listener.onAdStarted(positionKey);
        AdRequest adRequest = new AdRequest.Builder().build();

        AppOpenAd.load(
                activity,
                appKey,
                adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // A finished activity leaves appOpenAd unchanged and sends no loaded or
                        // failure event for this request.
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        listener.onAdLoaded(positionKey);
                        appOpenAd = ad;
                        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                listener.onAdClosed(positionKey);
                                // Cleared on dismissal so the next splash request must load again.
                                appOpenAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                listener.onAdFailed(positionKey, adError.getCode(), adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                listener.onAdOpened(positionKey);
                            }
                        });
                        // Non-preload requests show at once; preloads mark "splash_ad" for the
                        // fast path above.
                        if (appOpenAd != null && !advanceLoading) {
                            Observable.just(1)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Throwable {
                                            loadedStates.remove("splash_ad");
                                            listener.onRenderSuccess(positionKey, null);
                                            appOpenAd.show(activity);
                                        }
                                    });
                        } else {
                            loadedStates.put("splash_ad", true);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        listener.onAdFailed(positionKey, adError.getCode(), adError.getMessage());
                    }

                }
        );
    }

    /**
     * Only the banner needs lifecycle forwarding; the full-screen and native ads have no resume
     * call here.
     */
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Destroys only the most recent banner; the field keeps its reference until onInit clears it.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
