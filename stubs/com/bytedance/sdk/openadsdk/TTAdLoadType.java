// Stand-in for the Pangle (CSJ) ad SDK (not served): whether a request loads for display or preloads.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
