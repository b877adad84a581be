// Stand-in for HMS account (com.huawei.hms.support.hwid, not served): the sign-in service.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public interface HuaweiIdAuthService {
    Intent getSignInIntent();
}
