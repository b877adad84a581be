// Stand-in for the Huawei Ads SDK (not served): native ad options.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    private int choicesPosition;

    public static class Builder {
        private final NativeAdConfiguration configuration = new NativeAdConfiguration();

        public Builder setChoicesPosition(int choicesPosition) {
            configuration.choicesPosition = choicesPosition;
            return this;
        }

        public NativeAdConfiguration build() {
            return configuration;
        }
    }
}
