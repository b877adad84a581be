// Stand-in for the Huawei Ads SDK (not served): interstitial ad. No ad is served here, so loadAd
// answers "no ad" (code 3) on the main looper and there is never anything to show.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(3);
                }
            }
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show(Activity activity) {
    }
}
