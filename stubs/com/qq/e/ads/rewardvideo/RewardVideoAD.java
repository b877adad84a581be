// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): reward video. No ad is served
// here, so loadAD answers "no ad" on the main looper and there is never anything to show.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.f(new AdError(5004, "no ad fill"));
            }
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showAD() {
    }
}
