// Stand-in for the Huawei Ads SDK (not served): HiAd global settings the app sets at init.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {
    private static HiAd instance;

    private boolean userInfoEnabled;
    private boolean logEnabled;
    private int logLevel;

    public static synchronized HiAd getInstance(Context context) {
        if (instance == null) {
            instance = new HiAd();
        }
        return instance;
    }

    public void enableUserInfo(boolean enable) {
        this.userInfoEnabled = enable;
    }

    public void initLog(boolean enable, int level) {
        this.logEnabled = enable;
        this.logLevel = level;
    }
}
