// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): banner callbacks under the minified
// names the callers use.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    /** clicked */
    void a();

    /** closed */
    void b();

    /** exposed */
    void c();

    /** left the app */
    void d();

    /** received */
    void e();

    /** no ad */
    void f(AdError error);
}
