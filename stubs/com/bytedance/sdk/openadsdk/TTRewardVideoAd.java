// Stand-in for the Pangle (CSJ) ad SDK (not served): a loaded reward video ad. The stand-in never
// fills, so no instance is handed out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene);

    interface RewardAdInteractionListener {
        /** closed */
        void a();

        /** shown */
        void b();

        /** clicked */
        void c();

        /** reward arrived: verified, type, extra info */
        void d(boolean verified, int rewardType, Bundle extraInfo);

        /** reward verified: verified, amount, name, error code, error message */
        void e(boolean verified, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        /** skipped */
        void f();

        /** video complete */
        void g();

        /** video error */
        void h();
    }
}
