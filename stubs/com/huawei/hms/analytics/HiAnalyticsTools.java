// Stand-in for the Huawei Analytics SDK (not served): switches on event logging.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    static boolean logEnabled;

    public static void enableLog() {
        logEnabled = true;
    }
}
