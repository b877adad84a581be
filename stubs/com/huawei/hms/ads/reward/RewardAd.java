// Stand-in for the Huawei Ads SDK (not served): reward ad. No ad is served here, so loadAd answers
// "no ad" (code 3) on the main looper; show reports that nothing was loaded.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private final String adId;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam adParam, final RewardAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardAdFailedToLoad(3);
                }
            }
        });
    }

    public void show(Activity activity, final RewardAdStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // 2: the ad is not loaded
                    listener.onRewardAdFailedToShow(2);
                }
            }
        });
    }
}
