// Stand-in for the Pangle (CSJ) ad SDK (not served): the privacy controller the app overrides, under
// the minified names the callers override. The device getters give nothing, as the SDK's own
// defaults do.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean a() {
        return true;
    }

    public String b() {
        return getAndroidId();
    }

    public String c() {
        return getDevImei();
    }

    public String d() {
        return getDevOaid();
    }

    public String e() {
        return getMacAddress();
    }

    public boolean f() {
        return true;
    }

    public boolean g() {
        return true;
    }

    public boolean h() {
        return true;
    }

    public boolean i() {
        return true;
    }

    public boolean j() {
        return true;
    }

    public boolean k() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }
}
