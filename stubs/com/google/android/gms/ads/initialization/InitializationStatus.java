// Stand-in for the Google Mobile Ads SDK (not served): the state reported once
// initialisation completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
