// Stand-in for the Google Mobile Ads SDK (not served): ad event callbacks of banners and
// native loaders; the app overrides those it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
