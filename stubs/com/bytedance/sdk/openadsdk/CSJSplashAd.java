// Stand-in for the Pangle (CSJ) ad SDK (not served): a loaded splash ad. The stand-in never fills,
// so no instance is ever handed out; the minified listener names are the ones the callers use.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {
    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        /** clicked */
        void a(CSJSplashAd ad);

        /** closed, with the close type */
        void b(CSJSplashAd ad, int closeType);

        /** shown */
        void c(CSJSplashAd ad);
    }
}
