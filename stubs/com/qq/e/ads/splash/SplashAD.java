// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): splash ad. No ad is served here, so
// fetchAdOnly answers "no ad" on the main looper and there is never anything to show.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.g(new AdError(5004, "no ad fill"));
            }
        });
    }

    /** Nothing was fetched, so nothing is put into the container. */
    public void showAd(ViewGroup container) {
    }
}
