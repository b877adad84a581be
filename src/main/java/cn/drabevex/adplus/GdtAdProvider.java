/*
 * Adapts the GDT ad SDK to the AdProvider contract and turns its callbacks into AdListener2
 * events. initAd sets the privacy flags, starts the SDK and runs the given task once start reports
 * success through b(). Interstitial, full-screen, reward and splash ads can be preloaded: a call
 * with fromPreload true loads the ad, keeps it in a field and, on load, records its type key in
 * the inherited loadedStates map, and a later call with fromPreload false finds both through
 * isAvailable and shows the kept object without loading again. Shows are moved to the main thread
 * through a one-item RxJava Observable. Banner and native ads always load fresh and are placed
 * into the caller's container with a close button.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.drabevex.adplus.AdLoader2.AdListener2;
import cn.drabevex.adplus.AdLoader2.AdTask;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtAdProvider extends AdProvider{

    /**
     * Latest banner from showBannerAd; the load callback e() reads this field, not a local, to
     * place the banner in the container.
     */
    private UnifiedBannerView bannerView;
    /**
     * Latest ad object of each preloadable kind. Callbacks read these fields rather than a
     * captured local, so a newer request of the same kind changes which object a pending callback
     * shows, and a null field makes isAvailable report false for that kind.
     */
    SplashAD splashAd;
    UnifiedInterstitialAD interstitialAd;
    UnifiedInterstitialAD fullScreenAd;
    RewardVideoAD rewardVideoAd;

    /**
     * Drops all five ad references so isAvailable returns false for every type; it only clears
     * fields, leaving loadedStates untouched and making no SDK call.
     */
    @Override
    public void onInit() {
        if(splashAd != null){
            splashAd = null;
        }
        if(bannerView != null){
            bannerView = null;
        }
        if(interstitialAd != null){
            interstitialAd = null;
        }
        if(fullScreenAd != null){
            fullScreenAd = null;
        }
        if(rewardVideoAd != null){
            rewardVideoAd = null;
        }
    }

    @Override
    public void initAd(Activity activity, String type, String appId, AdTask task) {
        // getPolicyAgreementAllowVercode is read once per flag; each device-identifier flag is
        // true only for the value 1, so any other value turns all three off. The flags are handed
        // to GlobalSetting before the SDK is initialised and started.
        Map<String, Boolean> boolMap = new HashMap<>();
        boolMap.put("mac_address", PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1);
        boolMap.put("android_id", PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1);
        boolMap.put("device_id", PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1);

        GlobalSetting.setAgreeReadPrivacyInfo(boolMap);
        GDTAdSdk.initWithoutStart(activity.getApplicationContext(), appId);
        // The task runs only from b(); a() receives the start exception and does nothing with it,
        // so when start fails the task never runs and no error reaches a caller.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void a(Exception e) {

            }

            @Override
            public void b() {
                task.run();
            }
        });
    }

    /**
     * Needs both a loadedStates entry and a non-null field for one of five known keys; any other
     * key returns false. Example: after a preloaded reward ad loads, "reward_ad" is recorded and
     * rewardVideoAd is set, so this returns true; once that ad closes, b() nulls the field and
     * this returns false.
     */
    @Override
    public boolean isAvailable(Context context, String type){
        if(loadedStates.containsKey(type)){
            if(TextUtils.equals(type, "splash_ad") && splashAd != null) {
                return true;
            }else if(TextUtils.equals(type, "banner_ad") && bannerView != null) {
                return true;
            }else if(TextUtils.equals(type, "interstitial_ad") && interstitialAd != null) {
                return true;
            }else if(TextUtils.equals(type, "interstitial_full_ad") && fullScreenAd != null) {
                return true;
            }else if(TextUtils.equals(type, "reward_ad") && rewardVideoAd != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup container, int width, int height, int position, String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        // onAdStarted is reported before the SDK object is created, so it comes ahead of every
        // other event for this request.
        listener.onAdStarted(style);
        // Clicks and closes hide the container before telling the caller; load failures pass the
        // SDK code and message through unchanged.
        bannerView = new UnifiedBannerView(activity, providerId, new UnifiedBannerADListener() {
            @Override
            public void a() {
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClicked(style);
            }

            @Override
            public void b() {
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClosed(style);
            }

            @Override
            public void c() {
                listener.onAdOpened(style);
            }

            @Override
            public void d() {
            }

            @Override
            public void e() {
                // A load that arrives after the activity has finished is dropped: no event is
                // reported and nothing is added to its views.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                // Order matters to the caller: loaded, then render success with the banner, then
                // the container is cleared and given the banner plus a close button.
                listener.onAdLoaded(style);
                listener.onRenderSuccess(style, bannerView);

                AdPlusUtils.hideViewGroup(container);
                AdPlusUtils.showViewInGroup(container, bannerView);
                // Of this listener's methods only onAdClosed does work, hiding the container and
                // telling the caller's listener; every other method goes to AdEventDispatcher,
                // whose handlers are empty.
                AdPlusUtils.addCloseButton(container, new AdListener2() {
                    @Override
                    public void onAdClicked(String type) {
                        AdEventDispatcher.dispatchLoaded(this, type);
                    }

                    @Override
                    public void onAdLoaded(String type) {
                        AdEventDispatcher.dispatchClosed(this, type);
                    }

                    @Override
                    public void onAdFailed(String type, int errCode, String errMsg) {
                        AdEventDispatcher.dispatchError(this, type, errCode, errMsg);
                    }

                    @Override
                    public void onAdStarted(String type) {
                        AdEventDispatcher.dispatchExposed(this, type);
                    }

                    @Override
                    public void onRenderSuccess(String type, View view) {
                        AdEventDispatcher.dispatchNativeView(this, type, view);
                    }

                    @Override
                    public void onAdOpened(String type) {
                        AdEventDispatcher.dispatchClicked(this, type);
                    }

                    @Override
                    public void onReward(String type, String rewardType, float rewardAmount) {
                        AdEventDispatcher.dispatchReward(this, type, rewardType, rewardAmount);
                    }

                    @Override
                    public void onAdClosed(String type) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(type);
                    }
                });
            }

            @Override
            public void f(AdError adError) {
                listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        bannerView.setRefresh(0);
        // Loading starts only after the field is assigned, so e() finds the new banner in
        // bannerView rather than null.
        bannerView.loadAD();
    }

    @SuppressLint("CheckResult")
    @Override
    public void showInterstitialAd(Activity activity, boolean fromPreload,  String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        // Fast path for a direct call after a preload: the kept ad is shown without loading again
        // and without reporting onAdStarted or onAdLoaded.
        if(isAvailable(activity, "interstitial_ad") && interstitialAd != null && !fromPreload){
            // just(1) only carries the work onto the main thread and its value is ignored; the
            // Disposable from subscribe is not kept, hence the CheckResult suppression. The loaded
            // flag is removed first, so a later direct call loads anew instead of showing the same
            // ad twice.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer ignore) throws Throwable {
                    loadedStates.remove("interstitial_ad");
                    // Interstitials pass no view, so callers get null here.
                    listener.onRenderSuccess(style, null);
                    interstitialAd.show(activity);
                }
            });
            return;
        }
        listener.onAdStarted(style);
        // Otherwise a new ad replaces the field before loading, dropping any kept one.
        interstitialAd = new UnifiedInterstitialAD(activity, providerId, new UnifiedInterstitialADListener() {
            @Override
            public void a() {
                listener.onAdClicked(style);
            }

            @Override
            public void b() {
                listener.onAdClosed(style);
                // Clearing the field after close makes isAvailable false, so the next request
                // loads a new ad.
                interstitialAd = null;
            }

            @Override
            public void c() {
                listener.onAdOpened(style);
            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            // Skipped once the activity has finished. For a preload, or when the field was already
            // cleared, the ad is only recorded in loadedStates for a later direct call; otherwise
            // it is shown right away on the main thread. Trace: a call with fromPreload true
            // stores the flag here, and the next call with fromPreload false passes isAvailable
            // and takes the fast path above.
            @Override
            public void f() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(style);
                if(interstitialAd == null || fromPreload){
                    loadedStates.put("interstitial_ad", true);
                }else{
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ignore) throws Throwable {
                            loadedStates.remove("interstitial_ad");
                            listener.onRenderSuccess(style, null);
                            interstitialAd.show(activity);
                        }
                    });
                }
            }

            @Override
            public void g(AdError adError) {
                listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void h() {

            }

            @Override
            public void i() {

            }

            @Override
            public void j() {

            }
        });
        interstitialAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        interstitialAd.loadAD();
    }

    @SuppressLint("CheckResult")
    @Override
    public void showFullscreenAd(Activity activity, boolean fromPreload, String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        // Same preload flow as the interstitial but with its own field, the key
        // interstitial_full_ad and the full-screen load and show calls, so a kept full-screen ad
        // and a kept interstitial can exist at once.
        if(isAvailable(activity, "interstitial_full_ad") && fullScreenAd != null && !fromPreload){
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer ignore) throws Throwable {
                    loadedStates.remove("interstitial_full_ad");
                    listener.onRenderSuccess(style, null);
                    fullScreenAd.showFullScreenAD(activity);
                }
            });
            return;
        }
        listener.onAdStarted(style);
        fullScreenAd = new UnifiedInterstitialAD(activity, providerId, new UnifiedInterstitialADListener() {
            @Override
            public void a() {
                listener.onAdClicked(style);
            }

            @Override
            public void b() {
                listener.onAdClosed(style);
                fullScreenAd = null;
            }

            @Override
            public void c() {
                listener.onAdOpened(style);
            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void f() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(style);
                // Mirrors the interstitial load callback: record the key for a preload, otherwise
                // show at once through showFullScreenAD.
                if(fullScreenAd == null || fromPreload){
                    loadedStates.put("interstitial_full_ad", true);
                }else{
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ignore) throws Throwable {
                            loadedStates.remove("interstitial_full_ad");
                            listener.onRenderSuccess(style, null);
                            fullScreenAd.showFullScreenAD(activity);
                        }
                    });
                }
            }

            @Override
            public void g(AdError adError) {
                listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void h() {

            }

            @Override
            public void i() {

            }

            @Override
            public void j() {

            }
        });
        fullScreenAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        fullScreenAd.loadFullScreenAD();
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup container, int width, int height, int position, String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        listener.onAdStarted(style);
        // The express ad is a local, so nothing is kept for preload and isAvailable has no native
        // key; each call requests anew.
        final NativeExpressAD sNativeExpressAD = new NativeExpressAD(activity, new ADSize(-1, -2), providerId,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void a(NativeExpressADView nativeExpressADView) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClicked(style);
                    }

                    @Override
                    public void b(NativeExpressADView nativeExpressADView) {
                        AdPlusUtils.hideViewGroup(container);
                        listener.onAdClosed(style);
                    }

                    @Override
                    public void c(NativeExpressADView nativeExpressADView) {
                        listener.onAdOpened(style);
                    }

                    @Override
                    public void d(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void e(List<NativeExpressADView> list) {
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        // Only the first returned view is rendered, and it reaches the container
                        // later, in h(); onAdLoaded is reported even when the list is null or
                        // empty and nothing was rendered.
                        if(list != null && list.size() > 0){
                            list.get(0).render();
                        }
                        listener.onAdLoaded(style);
                    }

                    @Override
                    public void f(AdError adError) {
                       listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
                    }

                    @Override
                    public void g(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void h(NativeExpressADView nativeExpressADView) {
                        // Receives the rendered view: the caller gets it first, then the container
                        // is cleared and shows the view with a close button.
                        listener.onRenderSuccess(style, nativeExpressADView);

                        AdPlusUtils.hideViewGroup(container);
                        AdPlusUtils.showViewInGroup(container, nativeExpressADView);
                        // Only onAdClosed acts here, hiding the container and notifying the
                        // caller; the other methods go to the empty AdEventDispatcher hooks.
                        AdPlusUtils.addCloseButton(container, new AdListener2() {
                            @Override
                            public void onAdClicked(String type) {
                                AdEventDispatcher.dispatchLoaded(this, type);
                            }

                            @Override
                            public void onAdLoaded(String type) {
                                AdEventDispatcher.dispatchClosed(this, type);
                            }

                            @Override
                            public void onAdFailed(String type, int errCode, String errMsg) {
                                AdEventDispatcher.dispatchError(this, type, errCode, errMsg);
                            }

                            @Override
                            public void onAdStarted(String type) {
                                AdEventDispatcher.dispatchExposed(this, type);
                            }

                            @Override
                            public void onRenderSuccess(String type, View view) {
                                AdEventDispatcher.dispatchNativeView(this, type, view);
                            }

                            @Override
                            public void onAdOpened(String type) {
                                AdEventDispatcher.dispatchClicked(this, type);
                            }

                            @Override
                            public void onReward(String type, String rewardType, float rewardAmount) {
                                AdEventDispatcher.dispatchReward(this, type, rewardType, rewardAmount);
                            }

                            @Override
                            public void onAdClosed(String type) {
                                AdPlusUtils.hideViewGroup(container);
                                listener.onAdClosed(type);
                            }
                        });
                    }
                });
        sNativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        sNativeExpressAD.loadAD(1);
    }

    @SuppressLint("CheckResult")
    @Override
    public void showRewardAd(Activity activity, String rewardType, float rewardAmount, boolean fromPreload, String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        // Preload fast path as for interstitials, ending in showAD(); the kept video plays without
        // a new load or onAdStarted.
        if(isAvailable(activity, "reward_ad") && rewardVideoAd != null && !fromPreload){
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer ignore) throws Throwable {
                    loadedStates.remove("reward_ad");
                    listener.onRenderSuccess(style, null);
                    rewardVideoAd.showAD();
                }
            });
            return;
        }
        listener.onAdStarted(style);
        rewardVideoAd = new RewardVideoAD(activity, providerId, new RewardVideoADListener() {
            @Override
            public void a() {
                listener.onAdClicked(style);
            }

            @Override
            public void b() {
                listener.onAdClosed(style);
                // Nulling after close makes the next reward request load anew.
                rewardVideoAd = null;
            }

            @Override
            public void c() {
                listener.onAdOpened(style);
            }

            // Reports loaded only; unlike the interstitial, the keep-or-show decision waits for
            // h().
            @Override
            public void d() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(style);
            }

            @Override
            public void e() {
                // onAdOpened is also sent from c(), so a caller can receive it twice for one
                // reward ad.
                listener.onAdOpened(style);
            }

            @Override
            public void f(AdError adError) {
                listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void g(Map<String, Object> map) {
                // The reward passed to the caller is the rewardType and rewardAmount given to
                // showRewardAd; the SDK's map is not read.
                listener.onReward(style, rewardType, rewardAmount);
            }

            @Override
            public void h() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                // Keep-or-show decision: a preload, or a load after the field was cleared, records
                // "reward_ad" for a later direct call; any other load is shown at once on the main
                // thread.
                if(rewardVideoAd == null || fromPreload){
                    loadedStates.put("reward_ad", true);
                }else{
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ignore) throws Throwable {
                            loadedStates.remove("reward_ad");
                            listener.onRenderSuccess(style, null);
                            rewardVideoAd.showAD();
                        }
                    });
                }
            }

            @Override
            public void i() {

            }
        });
        // Verification options are set before loadAD. The user id is the current time in
        // milliseconds as text, so each load gets a new id; the custom data is the AdPlusUtils
        // reward query built from style, reward type and amount.
        rewardVideoAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId("" + System.currentTimeMillis())
                .setCustomData(AdPlusUtils.buildRewardQuery(activity, style, rewardType, rewardAmount))
                .build());
        rewardVideoAd.loadAD();
    }

    @SuppressLint("CheckResult")
    @Override
    public void showSplashAd(Activity activity, ViewGroup container, int width, int height, boolean fromPreload, String type, String style, String id, String providerId, @NonNull AdListener2 listener) {
        // Splash fast path: the flag is removed and render success reported before the container
        // check, so with a null container nothing is drawn and, without the flag, isAvailable no
        // longer offers the kept splash.
        if(isAvailable(activity, "splash_ad") && splashAd != null && !fromPreload){
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer ignore) throws Throwable {
                    loadedStates.remove("splash_ad");
                    listener.onRenderSuccess(style, null);
                    // After AdPlusUtils.hideViewGroup runs, the container is set VISIBLE again
                    // before showAd draws into it.
                    AdPlusUtils.hideViewGroup(container);
                    if(container != null){
                        container.setVisibility(View.VISIBLE);
                        splashAd.showAd(container);
                    }
                }
            });
            return;
        }
        listener.onAdStarted(style);

        // Only fetchAdOnly is called at the end of this method; drawing happens through showAd,
        // from the load callback or from the fast path.
        splashAd = new SplashAD(activity, providerId, new SplashADListener() {
            @Override
            public void a() {
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClicked(style);
            }

            @Override
            public void b() {
                // Unlike the other kept formats, close does not null splashAd; removing the flag
                // on show is what stops the same splash being shown twice.
                AdPlusUtils.hideViewGroup(container);
                listener.onAdClosed(style);
            }

            @Override
            public void c() {
                listener.onAdOpened(style);
            }

            @Override
            public void d(long l) {
                // Same keep-or-show rule as the other preloadable kinds, with a show step
                // identical to the fast path.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                listener.onAdLoaded(style);
                if(splashAd == null || fromPreload){
                    loadedStates.put("splash_ad", true);
                }else{
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ignore) throws Throwable {
                            loadedStates.remove("splash_ad");
                            listener.onRenderSuccess(style, null);
                            AdPlusUtils.hideViewGroup(container);
                            if(container != null){
                                container.setVisibility(View.VISIBLE);
                                splashAd.showAd(container);
                            }
                        }
                    });
                }
            }

            @Override
            public void e() {
            }

            @Override
            public void f(long l) {
            }

            @Override
            public void g(AdError adError) {
                listener.onAdFailed(style, adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        splashAd.fetchAdOnly();
    }

    /**
     * No lifecycle work here; ad fields are cleared only in onInit and in the close callbacks of
     * interstitial, full-screen and reward ads.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getName() {
        return "GDT";
    }
}
