// Stand-in for the Huawei Analytics SDK (not served): nothing is reported anywhere; events go
// to the log while HiAnalyticsTools.enableLog is on.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    HiAnalyticsInstance() {
    }

    public void onEvent(String eventId, Bundle params) {
        if (HiAnalyticsTools.logEnabled) {
            Log.d("HiAnalytics", eventId + " " + params);
        }
    }
}
