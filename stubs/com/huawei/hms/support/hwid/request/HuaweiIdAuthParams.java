// Stand-in for HMS account (com.huawei.hms.support.hwid, not served): what a sign-in asks for.
package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class HuaweiIdAuthParams {
    /** The default request: open id, union id and profile. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(new LinkedHashSet<>(java.util.Arrays.asList("openid", "unionid", "profile")));

    private final Set<String> scopes;

    HuaweiIdAuthParams(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    public Set<String> getScopes() {
        return scopes;
    }
}
