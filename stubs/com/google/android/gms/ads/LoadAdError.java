// Stand-in for the Google Mobile Ads SDK (not served): the error of a failed load.
// Every load here ends with code 3 (no fill) in the SDK's own domain.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
