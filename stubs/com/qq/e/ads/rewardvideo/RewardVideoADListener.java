// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): reward video callbacks under the
// minified names the callers use.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    /** clicked */
    void a();

    /** closed */
    void b();

    /** exposed */
    void c();

    /** loaded */
    void d();

    /** shown */
    void e();

    /** error */
    void f(AdError error);

    /** reward */
    void g(Map<String, Object> map);

    /** video cached */
    void h();

    /** video complete */
    void i();
}
