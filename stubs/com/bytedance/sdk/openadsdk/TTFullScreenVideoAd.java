// Stand-in for the Pangle (CSJ) ad SDK (not served): a loaded full-screen video ad. The stand-in
// never fills, so no instance is handed out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene);

    interface FullScreenVideoAdInteractionListener {
        /** closed */
        void a();

        /** shown */
        void b();

        /** clicked */
        void c();

        /** skipped */
        void d();

        /** video complete */
        void e();
    }
}
