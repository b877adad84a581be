/*
 * Adapts the TTAdSdk ad SDK to the AdProvider contract, so callers can load and show splash,
 * banner, native, interstitial, full-screen and reward placements through one set of
 * AdLoader2.AdListener2 callbacks. initAd must run first: it configures and starts the SDK, and
 * only then runs the caller's task. Each show method does one of two things. It shows an ad cached
 * in a field by an earlier load-only call, or it builds an AdSlot, loads a fresh ad and shows it
 * at once unless loadOnly is set. When loadOnly is set, it records the placement in the inherited
 * loadedStates map instead. isAvailable reads that map together with the cached fields, and
 * showing is moved onto the Android main thread through a one-item RxJava Observable.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Holds at most one cached ad for each of five placements; native ads are kept only in a local
 * variable and are never cached.
 */
public class CsjAdProvider extends AdProvider {
    /**
     * Set only by the splash load listener's d() override, after its view check. It is read by
     * isAvailable and by the cached path of showSplashAd, and cleared only by onInit.
     */
    CSJSplashAd splashAd;
    /**
     * Replaced by each successful banner load and checked by isAvailable, but showBannerAd never
     * reuses it and always loads a new banner.
     */
    TTNativeExpressAd bannerAd;
    /**
     * Set by the load listener's b() override in showInterstitialAd. It is nulled by that ad's a()
     * interaction override or by onInit.
     */
    TTFullScreenVideoAd interstitialAd;
    /**
     * Same lifecycle as interstitialAd, but owned by showFullscreenAd and keyed
     * "interstitial_full_ad" in loadedStates, so the two placements cache independently.
     */
    TTFullScreenVideoAd interstitialFullAd;
    /**
     * Set in showRewardAd. It is nulled by the a() interaction override, by the e() override when
     * its flag is false, or by onInit.
     */
    TTRewardVideoAd rewardAd;


    /**
     * Drops all five cached ads. loadedStates is left as it is, but isAvailable also needs the
     * matching field to be non-null, so every placement reports unavailable afterwards.
     */
    @Override
    public void onInit() {
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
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
     * The app name given to the SDK comes from the localized "ad_plus_app_name" string. When
     * TextUtils.isEmpty finds it null or empty, the app_name string resource is used instead.
     */
    @Override
    public void initAd(Activity activity, String orientation, String appId, AdLoader2.AdTask task) {
        String appName = LocalizedStrings.getLocalizedString(activity, "ad_plus_app_name");
        if (TextUtils.isEmpty(appName)) {
            appName = activity.getString(ResUtils.getStringId(activity, "app_name"));
        }
        TTAdConfig.Builder config = new TTAdConfig.Builder().appId(appId).appName(appName).titleBarTheme(-1);
        // Notifications are switched off, and a fixed array of network type codes is passed for
        // direct downloads.
        config.allowShowNotify(false).directDownloadNetworkType(new int[]{4, 5, 6});
        // The SDK is initialised with the application context, while the controller below still
        // captures the activity so it can read the policy agreement value on each query.
        TTAdSdk.init(activity.getApplicationContext(), config.customController(new TTCustomController() {
            // Every controller override is gated on the same test: the policy agreement value must
            // be exactly 1. Boolean overrides return false otherwise, and string overrides return
            // an empty string instead of the value from the matching TTCustomController getter.
            @Override
            public boolean a() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public String b() {
                // super here calls TTCustomController's own getter, so the device value is only
                // passed through when the agreement value is 1.
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1 ? super.getAndroidId() : "";
            }

            @Override
            public String c() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1 ? super.getDevImei() : "";
            }

            @Override
            public String d() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1 ? super.getDevOaid() : "";
            }

            @Override
            public String e() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1 ? super.getMacAddress() : "";
            }

            @Override
            public boolean f() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public boolean g() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public boolean h() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public boolean i() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public boolean j() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }

            @Override
            public boolean k() {
                return PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1;
            }
        }).build());
        // start is called right after init. The caller's task runs only from the b() override, so
        // work that needs the SDK belongs in the task, not after initAd returns.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void b() {
                task.run();
            }

            // This override is empty, so on this path the task never runs and the code and message
            // are dropped.
            @Override
            public void a(int i, String s) {

            }
        });
    }

    /**
     * Returns true only when the place type has a key in loadedStates and the matching cached
     * field is non-null. Only the key's presence counts, not its stored value. Any place type
     * other than the five listed gives false, and the context argument is unused.
     */
    @Override
    public boolean isAvailable(Context context, String placeType) {
        if (loadedStates.containsKey(placeType)) {
            if (TextUtils.equals(placeType, "splash_ad") && splashAd != null) {
                return true;
            }
            if (TextUtils.equals(placeType, "banner_ad") && bannerAd != null) {
                return true;
            }
            if (TextUtils.equals(placeType, "interstitial_ad") && interstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(placeType, "interstitial_full_ad") && interstitialFullAd != null) {
                return true;
            }
            if (TextUtils.equals(placeType, "reward_ad") && rewardAd != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always loads a new express banner. onAdStarted is reported first, before the size string is
     * parsed.
     */
    @Override
    public void showBannerAd(Activity activity, ViewGroup container, int width, int height, int padding, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        listener.onAdStarted(placeId);

        // configured as "width_height_padding"
        String bannerSize = LocalizedStrings.getLocalizedString(activity, "ad_plus_banner_width_height");
        // The configured string needs three underscore-separated integers, and it is split once
        // per part. Fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
        // NumberFormatException, both before any load starts.
        int bw = Integer.parseInt(bannerSize.split("_")[0]);
        int bh = Integer.parseInt(bannerSize.split("_")[1]);
        int bp = Integer.parseInt(bannerSize.split("_")[2]);

        // A caller width or height of zero or more wins, so only a negative value falls back to
        // the configured one. Padding falls back when it is zero or less. A width or height of 0
        // therefore skips the sizing block below.
        float w = width >= 0 ? width : bw;
        float h = height >= 0 ? height : bh;
        float p = padding > 0 ? padding : bp;

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        // Without a positive width and height, the slot is built with no accepted size at all.
        if(w > 0 && h> 0){
            // The ad spans the screen width minus padding on both sides: the doubled padding is
            // converted to pixels, subtracted from widthPixels, and the rest converted back.
            // Example with config "600_150_10" and negative width and height: w=600, h=150, p=10;
            // if the remaining width converts to 340, dpHeight = 150/600*340 = 85. w and h are
            // floats, so the ratio is not cut to 0 by integer division.
            float dpWidth = DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(activity, p * 2));
            float dpHeight = h / w * dpWidth;
            builder.setImageAcceptedSize(DimenUtils.dpToPx(activity, dpWidth),  DimenUtils.dpToPx(activity, dpHeight))
                    .setExpressViewAcceptedSize(dpWidth, dpHeight);
        }
        // The load uses the application context; the activity itself goes only to the finished
        // check and to the dislike callback.
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadBannerExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void a(int i, String s) {
                listener.onAdFailed(placeId, i, s);
            }

            @Override
            public void b(List<TTNativeExpressAd> list) {
                // A result that arrives after the activity has finished is dropped without any
                // listener call.
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                if (list == null || list.size() == 0) {
                    listener.onAdFailed(placeId, -1, "BannerExpressAd size is null");
                    return;
                }
                // Only the first ad is used. It is stored in bannerAd before the null checks, so a
                // null first element leaves bannerAd null and reports a failure with code -1.
                bannerAd = list.get(0);
                if (bannerAd == null || bannerAd.getExpressAdView() == null) {
                    listener.onAdFailed(placeId, -1, "BannerExpressAd is null");
                    return;
                }
                listener.onAdLoaded(placeId);

                // The dislike override b() logs an analytics event whose name carries the reason
                // text and whose tag is placeId. It then empties the container and reports a
                // close; a() and c() do nothing.
                bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b(int i, String s, boolean b) {
                        UmengAnalytics.onEventWithTag(activity, "ON_DISLIKE_SELECTED " + s, placeId);
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(placeId);
                    }

                    @Override
                    public void c() {
                    }
                });
                // Interaction overrides map as follows: a() hides the container and reports a
                // click, b() hides it and reports a close, c() reports an open, e() places the
                // rendered view, and d() does nothing.
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void d(View view, String s, int i) {

                    }

                    @Override
                    public void a(View view, int i) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClicked(placeId);
                    }

                    @Override
                    public void e(View view, float v, float v1) {
                        listener.onRenderSuccess(placeId, view);

                        // The caller sees the view through onRenderSuccess before it is placed.
                        // The container is then emptied, so only this view and the close button
                        // remain.
                        AdPlusUtils.hideViewGroup(container);
                        AdPlusUtils.showViewInGroup(container, view);
                        // The close button gets its own AdListener2. Only its onAdClosed reaches
                        // the caller's listener, after hiding the container; its other methods
                        // forward to AdEventDispatcher with this inner listener as the target.
                        AdPlusUtils.addCloseButton(container, new AdLoader2.AdListener2(){
                            @Override
                            public void onAdClosed(String adType) {
                                AdPlusUtils.hideViewGroup(container);
                                listener.onAdClosed(adType);
                            }

                            @Override
                            public void onAdClicked(String adType) {
                                AdEventDispatcher.dispatchLoaded(this, adType);
                            }

                            @Override
                            public void onAdLoaded(String adType) {
                                AdEventDispatcher.dispatchExposed(this, adType);
                            }

                            @Override
                            public void onAdFailed(String adType, int code, String message) {
                                AdEventDispatcher.dispatchError(this, adType, code, message);
                            }

                            @Override
                            public void onAdStarted(String adType) {
                                AdEventDispatcher.dispatchRendered(this, adType);
                            }

                            @Override
                            public void onRenderSuccess(String adType, View view) {
                                AdEventDispatcher.dispatchNativeView(this, adType, view);
                            }

                            @Override
                            public void onAdOpened(String adType) {
                                AdEventDispatcher.dispatchClicked(this, adType);
                            }

                            @Override
                            public void onReward(String adId, String rewardName, float rewardAmount) {
                                AdEventDispatcher.dispatchReward(this, adId, rewardName, rewardAmount);
                            }
                        });
                    }

                    @Override
                    public void b() {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(placeId);
                    }

                    @Override
                    public void c(View view, int i) {
                        listener.onAdOpened(placeId);
                    }
                });
                // render() is called only after both the dislike and interaction callbacks are
                // attached.
                bannerAd.render();
            }
        });
    }

    /**
     * Takes the cached path when isAvailable says so and loadOnly is false; otherwise it loads a
     * new full-screen video ad. With loadOnly true, a cached ad is never shown, and the new load
     * replaces it in interstitialAd.
     */
    @SuppressLint("CheckResult")
    @Override
    public void showInterstitialAd(Activity activity, boolean loadOnly, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        if (isAvailable(activity, "interstitial_ad") && interstitialAd != null && !loadOnly) {
            // The single emitted value is ignored; the chain only moves the show onto the main
            // thread. The returned Disposable is discarded, which the CheckResult suppression
            // allows.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The key is removed before showing, so the next call finds the placement
                    // unavailable and loads again, even though interstitialAd stays set until the
                    // close callback. The listener gets onRenderSuccess with a null view.
                    CsjAdProvider.this.loadedStates.remove("interstitial_ad");
                    listener.onRenderSuccess(placeId, null);
                    interstitialAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                }
            });
            return;
        }
        // From here the load path runs; onAdStarted is sent only on this path, not on the cached
        // one.
        listener.onAdStarted(placeId);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);

        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void a(int i, String s) {
                listener.onAdFailed(placeId, i, s);
            }

            @Override
            public void b(TTFullScreenVideoAd ad) {
                // If the activity has finished, the ad is neither reported nor stored, so
                // interstitialAd keeps whatever it held before.
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                listener.onAdLoaded(placeId);
                interstitialAd = ad;
                // a() reports a close and clears the field, b() reports an open, c() reports a
                // click, and d() and e() do nothing.
                interstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void d() {

                    }

                    @Override
                    public void e() {

                    }

                    @Override
                    public void a() {
                        listener.onAdClosed(placeId);
                        interstitialAd = null;
                    }

                    @Override
                    public void b() {
                        listener.onAdOpened(placeId);
                    }

                    @Override
                    public void c() {
                        listener.onAdClicked(placeId);
                    }
                });
            }

            @SuppressLint("CheckResult")
            @Override
            public void d(TTFullScreenVideoAd ad) {
                // This reads the field stored by b(), not its own argument. With loadOnly false it
                // shows the ad on the main thread. Otherwise it sets the "interstitial_ad" key so
                // a later call takes the cached path at the top. If the field is null, the key is
                // set even without loadOnly, but isAvailable still reports false.
                if (interstitialAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            CsjAdProvider.this.loadedStates.remove("interstitial_ad");
                            listener.onRenderSuccess(placeId, null);
                            interstitialAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    CsjAdProvider.this.loadedStates.put("interstitial_ad", true);
                }
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * Follows showInterstitialAd step for step, but uses interstitialFullAd and the
     * "interstitial_full_ad" key. The two placements therefore never share a cached ad or a loaded
     * flag.
     */
    @SuppressLint("CheckResult")
    @Override
    public void showFullscreenAd(Activity activity, boolean loadOnly, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        if (isAvailable(activity, "interstitial_full_ad") && interstitialFullAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // Removing the key before showing forces the next call to load a fresh ad.
                    CsjAdProvider.this.loadedStates.remove("interstitial_full_ad");
                    listener.onRenderSuccess(placeId, null);
                    interstitialFullAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                }
            });
            return;
        }
        listener.onAdStarted(placeId);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);

        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void a(int i, String s) {
                listener.onAdFailed(placeId, i, s);
            }

            @Override
            public void b(TTFullScreenVideoAd ad) {
                // A finished activity stops the ad from being stored or reported, as in the
                // interstitial load.
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                listener.onAdLoaded(placeId);
                interstitialFullAd = ad;
                // Closing through a() clears interstitialFullAd; b() and c() report an open and a
                // click.
                interstitialFullAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void d() {

                    }

                    @Override
                    public void e() {

                    }

                    @Override
                    public void a() {
                        listener.onAdClosed(placeId);
                        interstitialFullAd = null;
                    }

                    @Override
                    public void b() {
                        listener.onAdOpened(placeId);
                    }

                    @Override
                    public void c() {
                        listener.onAdClicked(placeId);
                    }
                });
            }

            @SuppressLint("CheckResult")
            @Override
            public void d(TTFullScreenVideoAd ad) {
                // Depends on b() having stored the ad into the field first. It shows at once
                // unless loadOnly is set, and otherwise marks the placement loaded for the cached
                // path.
                if (interstitialFullAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            CsjAdProvider.this.loadedStates.remove("interstitial_full_ad");
                            listener.onRenderSuccess(placeId, null);
                            interstitialFullAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    CsjAdProvider.this.loadedStates.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * Same sizing and load flow as showBannerAd, but it reads "ad_plus_native_width_height" and
     * calls loadNativeExpressAd. It keeps the ad only in a local variable, so there is no cached
     * native ad and no isAvailable case for it.
     */
    @Override
    public void showNativeAd(Activity activity, ViewGroup container, int width, int height, int padding, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        listener.onAdStarted(placeId);

        // configured as "width_height_padding"
        String bannerSize = LocalizedStrings.getLocalizedString(activity, "ad_plus_native_width_height");
        // A missing part or a non-number in the configured string throws before the load starts.
        int bw = Integer.parseInt(bannerSize.split("_")[0]);
        int bh = Integer.parseInt(bannerSize.split("_")[1]);
        int bp = Integer.parseInt(bannerSize.split("_")[2]);

        // Negative width or height falls back to the configured value; padding falls back when it
        // is not positive.
        float w = width >= 0 ? width : bw;
        float h = height >= 0 ? height : bh;
        float p = padding > 0 ? padding : bp;

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        if(w > 0 && h> 0){
            // Example: config "300_250_8" with caller width 300, height 250 and padding 0 gives
            // p=8. If the padded width converts to 344, dpHeight = 250/300*344 ≈ 286.7. The image
            // size is these values converted back to pixels.
            float dpWidth = DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(activity, p * 2));
            float dpHeight = h / w * dpWidth;
            builder.setImageAcceptedSize(DimenUtils.dpToPx(activity, dpWidth),  DimenUtils.dpToPx(activity, dpHeight))
                    .setExpressViewAcceptedSize(dpWidth, dpHeight);
        }
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadNativeExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void a(int i, String s) {
                listener.onAdFailed(placeId, i, s);
            }

            @Override
            public void b(List<TTNativeExpressAd> list) {
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                if (list == null || list.size() == 0) {
                    listener.onAdFailed(placeId, -1, "NativeExpressAd size is null");
                    return;
                }
                // The ad lives only in this local; the listeners below capture container and
                // listener, not a field.
                TTNativeExpressAd mTTAd = list.get(0);
                if (mTTAd == null || mTTAd.getExpressAdView() == null) {
                    listener.onAdFailed(placeId, -1, "ExpressAdView is null");
                    return;
                }
                listener.onAdLoaded(placeId);

                // The dislike override b() logs the reason, hides the container and reports a
                // close, as for the banner.
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b(int i, String s, boolean b) {
                        UmengAnalytics.onEventWithTag(activity, "ON_DISLIKE_SELECTED " + s, placeId);
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(placeId);
                    }

                    @Override
                    public void c() {
                    }
                });
                // Same mapping as the banner: a() is a click, b() is a close, c() is an open, and
                // e() places the view.
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void d(View view, String s, int i) {

                    }

                    @Override
                    public void a(View view, int i) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClicked(placeId);
                    }

                    @Override
                    public void e(View view, float v, float v1) {
                        listener.onRenderSuccess(placeId, view);

                        // The container is emptied, the rendered view is added, and then a close
                        // button is added whose handler hides the container and reports the close.
                        AdPlusUtils.hideViewGroup(container);
                        AdPlusUtils.showViewInGroup(container, view);
                        AdPlusUtils.addCloseButton(container, new AdLoader2.AdListener2(){
                            @Override
                            public void onAdClosed(String adType) {
                                AdPlusUtils.hideViewGroup(container);
                                listener.onAdClosed(adType);
                            }

                            @Override
                            public void onAdClicked(String adType) {
                                AdEventDispatcher.dispatchLoaded(this, adType);
                            }

                            @Override
                            public void onAdLoaded(String adType) {
                                AdEventDispatcher.dispatchExposed(this, adType);
                            }

                            @Override
                            public void onAdFailed(String adType, int code, String message) {
                                AdEventDispatcher.dispatchError(this, adType, code, message);
                            }

                            @Override
                            public void onAdStarted(String adType) {
                                AdEventDispatcher.dispatchRendered(this, adType);
                            }

                            @Override
                            public void onRenderSuccess(String adType, View view) {
                                AdEventDispatcher.dispatchNativeView(this, adType, view);
                            }

                            @Override
                            public void onAdOpened(String adType) {
                                AdEventDispatcher.dispatchClicked(this, adType);
                            }

                            @Override
                            public void onReward(String adId, String rewardName, float rewardAmount) {
                                AdEventDispatcher.dispatchReward(this, adId, rewardName, rewardAmount);
                            }
                        });
                    }

                    @Override
                    public void b() {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(placeId);
                    }

                    @Override
                    public void c(View view, int i) {
                        listener.onAdOpened(placeId);
                    }
                });
                // render() follows listener setup, as for the banner.
                mTTAd.render();
            }
        });
    }

    /**
     * Same two-path shape as the interstitial methods, using the "reward_ad" key and the rewardAd
     * field, with reward data added to the slot.
     */
    @SuppressLint("CheckResult")
    @Override
    public void showRewardAd(Activity activity, String orientation, float coins, boolean loadOnly, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        if (isAvailable(activity, "reward_ad") && rewardAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    CsjAdProvider.this.loadedStates.remove("reward_ad");
                    listener.onRenderSuccess(placeId, null);
                    rewardAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                }
            });
            return;
        }
        listener.onAdStarted(placeId);

        // The user ID is set from the current time in milliseconds, so it differs per load. The
        // media extra is built by AdPlusUtils.buildRewardQuery from placeId, orientation and
        // coins. The load type is PRELOAD when loadOnly is set and LOAD otherwise, and the slot
        // orientation is fixed at 1 whatever the orientation argument is.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(1)
                .setUserID("" + System.currentTimeMillis())
                .setMediaExtra(AdPlusUtils.buildRewardQuery(activity, placeId, orientation, coins))
                .setAdLoadType(loadOnly ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD);
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void a(int i, String s) {
                listener.onAdFailed(placeId, i, s);
            }

            @Override
            public void b(TTRewardVideoAd ad) {
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                listener.onAdLoaded(placeId);
                rewardAd = ad;
                // a() reports a close and clears rewardAd, b() and c() report an open and a click,
                // h() reports a failure with code -1, and d(), f() and g() do nothing.
                rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void g() {

                    }

                    @Override
                    public void a() {
                        listener.onAdClosed(placeId);
                        rewardAd = null;
                    }

                    @Override
                    public void b() {
                        listener.onAdOpened(placeId);
                    }

                    @Override
                    public void c() {
                        listener.onAdClicked(placeId);
                    }

                    @Override
                    public void d(boolean b, int i, Bundle bundle) {
                    }

                    @Override
                    public void f() {

                    }


                    @Override
                    public void h() {
                        listener.onAdFailed(placeId, -1, "on video error");
                    }

                    // When the flag is true, the caller gets onReward with placeId, the
                    // orientation string in the reward-name position and coins as the amount. When
                    // it is false, a close is reported and rewardAd is cleared.
                    @Override
                    public void e(boolean b, int i, String s, int i1, String s1) {
                        if (b) {
                            listener.onReward(placeId, orientation, coins);
                        } else {
                            listener.onAdClosed(placeId);
                            rewardAd = null;
                        }
                    }

                });
            }

            @SuppressLint("CheckResult")
            @Override
            public void d(TTRewardVideoAd ad) {
                // Uses the field set by b(). It shows at once unless loadOnly is set; otherwise it
                // sets the "reward_ad" key so the next non-load-only call shows the cached ad.
                if (rewardAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            CsjAdProvider.this.loadedStates.remove("reward_ad");
                            listener.onRenderSuccess(placeId, null);
                            rewardAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    CsjAdProvider.this.loadedStates.put("reward_ad", true);
                }
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * The cached path places the stored splash view in the container instead of making a show
     * call. The load path sizes the slot from the screen and stores the ad only in the d()
     * override.
     */
    @SuppressLint("CheckResult")
    @Override
    public void showSplashAd(Activity activity, ViewGroup container, int width, int height, boolean loadOnly, String adType, String placeId, String placeSrc, String extras, @NonNull AdLoader2.AdListener2 listener) {
        if (isAvailable(activity, "splash_ad") && splashAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    CsjAdProvider.this.loadedStates.remove("splash_ad");
                    // The same getSplashView() result goes to the listener and then into the
                    // container, after the container has been emptied.
                    listener.onRenderSuccess(placeId, splashAd.getSplashView());

                    AdPlusUtils.hideViewGroup(container);
                    AdPlusUtils.showViewInGroup(container, splashAd.getSplashView());
                }
            });
            return;
        }
        listener.onAdStarted(placeId);
        // When no height is given, the preference "splash_logo_view_height" (default 0) and the
        // status bar height are subtracted from the screen height.
        int bottoHeightDp = PreferenceUtils.getInt(activity, "splash_logo_view_height", 0);
        int statusBarHeightDp = StatusBarUtils.getStatusBarHeight(activity);

        float w = width >= 0 ? width : DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().widthPixels);
        // Example with negative width and height, a screen converting to 360 by 800, a status bar
        // of 24 and a logo of 100: w=360 and h=800-24-100=676. dpWidth below is 360 again, so
        // dpHeight = 676/360*360 = 676. A caller width of 0 skips the sizing block.
        float h = height >= 0 ? height : (DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().heightPixels) - statusBarHeightDp - bottoHeightDp);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(extras)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        if(w > 0 && h> 0){
            // Unlike the banner, no padding is subtracted. The width is always the full screen,
            // and a caller's width and height only set the aspect ratio.
            float dpWidth = DimenUtils.pxToDp(activity, activity.getResources().getDisplayMetrics().widthPixels);
            float dpHeight = h / w * dpWidth;
            builder.setImageAcceptedSize(DimenUtils.dpToPx(activity, dpWidth), DimenUtils.dpToPx(activity, dpHeight))
                    .setExpressViewAcceptedSize(dpWidth, dpHeight);
        }
        TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext()).loadSplashAd(builder.build(), new TTAdNative.CSJSplashAdListener() {
            @Override
            public void a(CSJAdError csjAdError) {
                listener.onAdFailed(placeId, csjAdError.getCode(), csjAdError.getMsg());
            }

            // b() only reports loaded and does not store the ad, so nothing is cached until d()
            // runs.
            @Override
            public void b(CSJSplashAd csjSplashAd) {
                if(ActivityUtils.isActivityFinished(activity)){
                    return;
                }
                listener.onAdLoaded(placeId);
            }

            // c() reports the error's code and message as a failure, the same way as a().
            @Override
            public void c(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                listener.onAdFailed(placeId, csjAdError.getCode(), csjAdError.getMsg());
            }

            @SuppressLint("CheckResult")
            @Override
            public void d(CSJSplashAd ad) {
                // An ad without a splash view is rejected with code -1 before it is stored, so
                // splashAd only ever holds an ad that had a view when stored.
                if (ad == null || ad.getSplashView() == null) {
                    listener.onAdFailed(placeId, -1, "splashAd view is null");
                    return;
                }

                splashAd = ad;

                // a() hides the container and reports a click, b() hides it and reports a close,
                // and c() reports an open. None of them clears splashAd.
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void a(CSJSplashAd csjSplashAd) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClicked(placeId);
                    }

                    @Override
                    public void b(CSJSplashAd csjSplashAd, int i) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(placeId);
                    }

                    @Override
                    public void c(CSJSplashAd csjSplashAd) {
                        listener.onAdOpened(placeId);
                    }

                });
                // splashAd was just assigned a non-null ad, so only loadOnly decides here. If it
                // is false, the view is shown on the main thread and the key is cleared; if it is
                // true, the "splash_ad" key is set for the cached path.
                if (splashAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            CsjAdProvider.this.loadedStates.remove("splash_ad");
                            listener.onRenderSuccess(placeId, splashAd.getSplashView());

                            AdPlusUtils.hideViewGroup(container);
                            AdPlusUtils.showViewInGroup(container, splashAd.getSplashView());
                        }
                    });
                } else {
                    CsjAdProvider.this.loadedStates.put("splash_ad", true);
                }
            }
        }, 4000);
    }

    @Override
    public String getName() {
        return "CSJ";
    }

    /**
     * No work is done on resume or destroy. The cached fields are cleared only by onInit and, for
     * the interstitial, full-screen and reward ads, by their close callbacks.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

}
