// Stand-in for the Huawei Ads SDK (not served): splash view. No ad is served here, so load answers
// "no ad" (code 3) on the main looper.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    private int sloganResId;
    private View logo;
    private int audioFocusType;
    private SplashAdDisplayListener displayListener;

    public SplashView(Context context) {
        super(context);
    }

    public void setSloganResId(int sloganResId) {
        this.sloganResId = sloganResId;
    }

    public void setLogo(View logo) {
        this.logo = logo;
    }

    public void setAudioFocusType(int audioFocusType) {
        this.audioFocusType = audioFocusType;
    }

    public void setAdDisplayListener(SplashAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Shows nothing while waiting and ignores adId, orientation and the stored settings, while the
     * Huawei SDK shows the slogan and logo.
     */
    public void load(String adId, int orientation, AdParam adParam, final SplashAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static class SplashAdLoadListener {
        public void onAdDismissed() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdLoaded() {
        }
    }
}
