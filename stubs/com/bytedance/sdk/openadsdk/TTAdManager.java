// Stand-in for the Pangle (CSJ) ad SDK (not served): hands out the loader for ad requests.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new NoFillAdNative();
    }
}
