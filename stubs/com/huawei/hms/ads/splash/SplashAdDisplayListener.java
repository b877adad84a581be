// Stand-in for the Huawei Ads SDK (not served): splash display callbacks.
package com.huawei.hms.ads.splash;

public class SplashAdDisplayListener {
    public void onAdClick() {
    }

    public void onAdShowed() {
    }
}
