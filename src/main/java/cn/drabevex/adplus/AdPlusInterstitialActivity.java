/*
 * Base activity that shows interstitial and splash ads at fixed lifecycle points. It picks each ad
 * call by the channel meta-data in the manifest. onCreate can show an interstitial at once.
 * startActivityForResult with REQUEST_CODE_INTERSTITIAL loads one, and onActivityResult shows it
 * when that screen returns. onStart shows a splash ad on the first start that ActivityTracker
 * reports, and onStop loads one once no tracked activity is started. The adShown flag links these
 * steps: a launch or an ad click sets it, so onStop does not load a splash when the app is only
 * moving to another screen or to the ad.
 */
package cn.drabevex.adplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.easyandroid.ActivityTracker;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.location.PackageUtils;

public class AdPlusInterstitialActivity extends EasyActivity {
    /**
     * Marks a launch that is followed by an interstitial. startActivityForResult loads an ad for
     * it, and onActivityResult shows one when a result with this code comes back.
     */
    public static final int REQUEST_CODE_INTERSTITIAL = 20091;
    /**
     * Created in onCreate and used by every lifecycle override below, so those methods rely on
     * onCreate having run first.
     */
    protected AdLoader2 adHelper;

    /**
     * Gates only the interstitial shown from onCreate. A subclass can set it false before calling
     * super.onCreate to skip that ad.
     */
    protected boolean showAdOnCreate = true;
    /**
     * When true, onActivityResult also needs AdPlusUtils.shouldShowAdByInterval to pass. It is
     * read from the adIntervalCheck extra (default true) and can be replaced per launch by the
     * same extra on the launched intent.
     */
    protected boolean intervalCheckEnabled = false;
    /**
     * True once this activity starts another screen or the user clicks an ad, which makes onStop
     * skip its splash load. onStart and onActivityResult reset it to false.
     */
    protected boolean adShown = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The launched screen is back, so the next onStop counts as a real leave unless a new
        // launch or click sets the flag again.
        adShown = false;
        // Only returns from REQUEST_CODE_INTERSTITIAL launches show an ad. With
        // intervalCheckEnabled false the interval gate is skipped; with it true, the interval must
        // also allow the ad.
        if(requestCode == REQUEST_CODE_INTERSTITIAL && (!intervalCheckEnabled || AdPlusUtils.shouldShowAdByInterval(activity))) {
            // On the channel matched here the full-screen interstitial slot is used. Every other
            // channel falls to the plain interstitial slot in the else branch.
            if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
                // Nothing is shown unless AdLoader2 reports the interstitial_full_ad slot ready,
                // which avoids a blocking load when the user returns.
                if(!adHelper.isAdReady(activity, "interstitial_full_ad")) {
                    return;
                }
                // Callbacks forward to AdEventDispatcher. onAdClicked instead sets adShown, so
                // leaving the app through the ad does not start the onStop splash load.
                adHelper.loadInterstitialFullAd(activity, false, "", new AdLoader2.AdListener2() {
                    @Override
                    public void onAdLoaded(String adBaseType) {
                        AdEventDispatcher.dispatchExposed(this, adBaseType);
                    }

                    @Override
                    public void onRenderSuccess(String adBaseType, View view) {
                        AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                    }

                    @Override
                    public void onAdStarted(String adBaseType) {
                        AdEventDispatcher.dispatchRendered(this, adBaseType);
                    }

                    @Override
                    public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                        AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                    }

                    @Override
                    public void onAdClicked(String adBaseType) {
                        AdPlusInterstitialActivity.this.adShown = true;
                    }

                    @Override
                    public void onAdClosed(String adBaseType) {
                        AdEventDispatcher.dispatchClosed(this, adBaseType);
                    }

                    @Override
                    public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                        AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                    }

                    @Override
                    public void onAdOpened(String adBaseType) {
                        AdEventDispatcher.dispatchClicked(this, adBaseType);
                    }
                });
            } else {
                // Other channels need the interstitial_ad slot ready; otherwise the return passes
                // without an ad.
                if(!adHelper.isAdReady(activity, "interstitial_ad")) {
                    return;
                }

                adHelper.loadInterstitialAd(activity, false, "", new AdLoader2.AdListener2() {
                    @Override
                    public void onAdLoaded(String adBaseType) {
                        AdEventDispatcher.dispatchExposed(this, adBaseType);
                    }

                    @Override
                    public void onRenderSuccess(String adBaseType, View view) {
                        AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                    }

                    @Override
                    public void onAdStarted(String adBaseType) {
                        AdEventDispatcher.dispatchRendered(this, adBaseType);
                    }

                    @Override
                    public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                        AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                    }

                    @Override
                    public void onAdClicked(String adBaseType) {
                        AdPlusInterstitialActivity.this.adShown = true;
                    }

                    @Override
                    public void onAdClosed(String adBaseType) {
                        AdEventDispatcher.dispatchClosed(this, adBaseType);
                    }

                    @Override
                    public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                        AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                    }

                    @Override
                    public void onAdOpened(String adBaseType) {
                        AdEventDispatcher.dispatchClicked(this, adBaseType);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        adHelper = new AdLoader2();
        // A missing extra gives true, so the interval gate in onActivityResult stays on unless the
        // caller passes false.
        intervalCheckEnabled = ExtrasReader.getBooleanFromIntent(getIntent(), "adIntervalCheck", true);
        // The ad shown at creation always goes through the interval check, whatever
        // intervalCheckEnabled holds.
        if(showAdOnCreate && AdPlusUtils.shouldShowAdByInterval(activity)) {
            // Only channels other than the matched one get an ad at creation. Unlike
            // onActivityResult, no readiness check comes before this load.
            if(!"google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
                adHelper.loadInterstitialAd(activity, false, "", new AdLoader2.AdListener2() {
                    @Override
                    public void onAdLoaded(String adBaseType) {
                        AdEventDispatcher.dispatchExposed(this, adBaseType);
                    }

                    @Override
                    public void onRenderSuccess(String adBaseType, View view) {
                        AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                    }

                    @Override
                    public void onAdStarted(String adBaseType) {
                        AdEventDispatcher.dispatchRendered(this, adBaseType);
                    }

                    @Override
                    public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                        AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                    }

                    @Override
                    public void onAdClicked(String adBaseType) {
                        AdPlusInterstitialActivity.this.adShown = true;
                    }

                    @Override
                    public void onAdClosed(String adBaseType) {
                        AdEventDispatcher.dispatchClosed(this, adBaseType);
                    }

                    @Override
                    public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                        AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                    }

                    @Override
                    public void onAdOpened(String adBaseType) {
                        AdEventDispatcher.dispatchClicked(this, adBaseType);
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the foreground clears the flag left by whatever launch or click sent the
        // app away.
        adShown = false;
        // A splash is shown only on the first start that ActivityTracker reports, and only if the
        // interval allows it.
        if(!ActivityTracker.getInstance().isFirstStarted()) return;
        if(!AdPlusUtils.shouldShowAdByInterval(activity)) return;

        // On the matched channel the splash loads with no container. Other channels host it inside
        // a full-screen dialog.
        if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            // Both branches return quietly when the splash_ad slot is not ready.
            if(!adHelper.isAdReady(activity, "splash_ad")) {
                return;
            }
            adHelper.loadSplashAd(activity, null, -1, -1, false, "", new AdLoader2.AdListener2() {
                @Override
                public void onAdLoaded(String adBaseType) {
                    AdEventDispatcher.dispatchExposed(this, adBaseType);
                }

                @Override
                public void onRenderSuccess(String adBaseType, View view) {
                    AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                }

                @Override
                public void onAdStarted(String adBaseType) {
                    AdEventDispatcher.dispatchRendered(this, adBaseType);
                }

                @Override
                public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                    AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                }

                @Override
                public void onAdClicked(String adBaseType) {
                    AdPlusInterstitialActivity.this.adShown = true;
                }

                @Override
                public void onAdClosed(String adBaseType) {
                    AdEventDispatcher.dispatchClosed(this, adBaseType);
                }

                @Override
                public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                    AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                }

                @Override
                public void onAdOpened(String adBaseType) {
                    AdEventDispatcher.dispatchClicked(this, adBaseType);
                }
            });
        } else {
            if(!adHelper.isAdReady(activity, "splash_ad")) {
                return;
            }
            // The dialog calls onSplashReady with its root layout from onCreateDialog, and the
            // splash loads into that layout. If the ad never closes it, the dialog's own timer
            // dismisses it.
            AdPlusSplashDialogFragment.newInstance().setListener(new AdPlusSplashDialogFragment.SplashListener() {
                @Override
                public void onSplashReady(AdPlusSplashDialogFragment fragment, ViewGroup container) {
                    adHelper.loadSplashAd(activity, container, -1, -1, false, "", new AdLoader2.AdListener2() {
                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AdEventDispatcher.dispatchExposed(this, adBaseType);
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AdEventDispatcher.dispatchNativeView(this, adBaseType, view);
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AdEventDispatcher.dispatchRendered(this, adBaseType);
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AdPlusInterstitialActivity.this.adShown = true;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            // Closing the ad dismisses the hosting dialog through
                            // AppCompatBaseDialogFragment; no close event is dispatched in this
                            // path.
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                        }

                        @Override
                        public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                            AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AdEventDispatcher.dispatchClicked(this, adBaseType);
                        }
                    });
                }
            }).showDialog(activity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skip when the stop comes from launching a screen or clicking an ad.
        if(adShown) return;
        // Go on only when no tracked activity remains started, that is, when the whole app has
        // gone to the background.
        if(!ActivityTracker.getInstance().isNoneStarted()) return;
        if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            // No listener is given, so this load dispatches no events.
            adHelper.loadSplashAd(activity, null, -1, -1, true, "", null);
        } else {
            adHelper.loadSplashAd(activity, null, -1, -1, true, "", null);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Any plain launch marks the coming onStop as a move inside the app, so no splash is
        // loaded.
        adShown = true;
        super.startActivity(intent);
    }

    /**
     * Always uses REQUEST_CODE_INTERSTITIAL, so the return from this launch goes through the
     * interstitial path in onActivityResult.
     */
    public void startActivityForResult(Intent intent) {
        startActivityForResult(intent, AdPlusInterstitialActivity.REQUEST_CODE_INTERSTITIAL);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Set for every result launch, whatever its request code, so each one stops the onStop
        // splash load.
        adShown = true;
        // When present, the target intent's adIntervalCheck extra replaces the value read in
        // onCreate for the coming return. When absent, the earlier value stays.
        if(ExtrasReader.hasIntentExtra(intent, "adIntervalCheck")) {
            intervalCheckEnabled = ExtrasReader.getBooleanFromIntent(intent, "adIntervalCheck", true);
        }
        // Loads, with no listener, the same kind of slot that onActivityResult later checks for
        // readiness when this launch returns.
        if(requestCode == REQUEST_CODE_INTERSTITIAL) {
            if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
                adHelper.loadInterstitialFullAd(activity, true, "",null);
            } else {
                adHelper.loadInterstitialAd(activity, true, "",null);
            }
        }
    }
}
