// Stand-in for the Huawei Ads SDK (not served): a loaded native ad. The stand-in never fills, so no
// instance is handed out.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoOperator;

public abstract class NativeAd {
    public abstract String getTitle();

    public abstract MediaContent getMediaContent();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract VideoOperator getVideoOperator();

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
