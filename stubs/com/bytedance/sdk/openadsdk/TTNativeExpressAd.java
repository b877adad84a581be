// Stand-in for the Pangle (CSJ) ad SDK (not served): a loaded express (banner/native) ad. The
// stand-in never fills, so no instance is handed out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    View getExpressAdView();

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setExpressInteractionListener(AdInteractionListener listener);

    void render();

    interface AdInteractionListener {
        /** clicked */
        void a(View view, int type);

        /** dismissed */
        void b();

        /** shown */
        void c(View view, int type);

        /** render failed */
        void d(View view, String message, int code);

        /** rendered, with its size */
        void e(View view, float width, float height);
    }
}
