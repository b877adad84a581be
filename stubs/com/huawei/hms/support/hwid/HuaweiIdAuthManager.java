// Stand-in for HMS account (com.huawei.hms.support.hwid, not served). No HMS Core is here to sign in
// with: the sign-in intent opens BridgeActivity, which answers cancelled, and the result parses to a
// failed task.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.activity.BridgeActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(final Activity activity, final HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService() {
            @Override
            public Intent getSignInIntent() {
                return new Intent(activity, BridgeActivity.class);
            }
        };
    }

    /** No sign-in can finish here, so every result is a sign-in cancelled (HMS status 2012). */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        // data is ignored, so even a RESULT_OK intent parses to a failed task.
        return new Task<>(null, new Exception("2012: sign in cancelled"));
    }
}
