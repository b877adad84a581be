// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): interstitial and full-screen
// interstitial. No ad is served here, so both loads answer "no ad" on the main looper and there is
// never anything to show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void loadAD() {
        answerNoAd();
    }

    public void loadFullScreenAD() {
        answerNoAd();
    }

    /** Nothing was received, so there is nothing to show. */
    public void show(Activity activity) {
    }

    /** Nothing was received, so there is nothing to show. */
    public void showFullScreenAD(Activity activity) {
    }

    private void answerNoAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.g(new AdError(5004, "no ad fill"));
            }
        });
    }
}
