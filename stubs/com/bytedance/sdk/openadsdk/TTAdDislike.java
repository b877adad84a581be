// Stand-in for the Pangle (CSJ) ad SDK (not served): the dislike callback of an express ad, under
// the minified names the callers use.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        /** dislike panel shown */
        void a();

        /** a reason was picked: position, reason text, whether it was enforced */
        void b(int position, String value, boolean enforce);

        /** dislike panel cancelled */
        void c();
    }
}
