// Stand-in for the Huawei Ads SDK (not served): the parameters of an ad request.
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
