// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): splash callbacks under the minified
// names the callers use.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    /** clicked */
    void a();

    /** dismissed */
    void b();

    /** exposed */
    void c();

    /** loaded, with the expiry time */
    void d(long expireTimestamp);

    /** presented */
    void e();

    /** tick, with the time left */
    void f(long millisUntilFinished);

    /** no ad */
    void g(AdError error);
}
