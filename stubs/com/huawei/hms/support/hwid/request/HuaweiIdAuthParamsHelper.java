// Stand-in for HMS account (com.huawei.hms.support.hwid, not served): builds sign-in parameters.
package com.huawei.hms.support.hwid.request;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Copies the given params' scopes; setAccessToken adds "accesstoken", and createParams wraps that
 * same set.
 */
public class HuaweiIdAuthParamsHelper {
    private final Set<String> scopes;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.scopes = new LinkedHashSet<>(params.getScopes());
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        scopes.add("accesstoken");
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(scopes);
    }
}
