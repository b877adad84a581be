// Stand-in for the Huawei Ads SDK (not served): SDK initialisation. Init completes at once; the
// caller does not wait for a callback.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
