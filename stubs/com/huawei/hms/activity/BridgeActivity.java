// Stand-in for HMS base (com.huawei.hms.activity.BridgeActivity, not served): the app-side page the
// HMS sign-in intent opens. HMS Core can't be reached here, so it answers at once: cancelled.
package com.huawei.hms.activity;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
