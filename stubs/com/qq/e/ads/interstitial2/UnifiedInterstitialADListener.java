// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): interstitial callbacks under the
// minified names the callers use.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    /** clicked */
    void a();

    /** closed */
    void b();

    /** exposed */
    void c();

    /** left the app */
    void d();

    /** opened */
    void e();

    /** received */
    void f();

    /** no ad */
    void g(AdError error);

    /** render success */
    void h();

    /** render fail */
    void i();

    /** video cached */
    void j();
}
